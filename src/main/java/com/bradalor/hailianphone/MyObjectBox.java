/*
 * Describes the on-disk object database schema for the ObjectBox library and returns a store
 * builder set up with it. getModel encodes every entity, its properties, their numeric ids, unique
 * uids and indexes into one binary model, and builder passes that model to a new BoxStoreBuilder.
 * builder then registers the matching entity info object for each of the fourteen entity names the
 * model declares. The ids and uids in the model are the identity the database matches stored data
 * against, so an existing entry must keep its values across releases and a new one must take the
 * next free id.
 */
package com.bradalor.hailianphone;

import com.bradalor.hailianphone.im.ChatMessageView_;
import com.bradalor.hailianphone.net.BluRecordTaskEntity_;
import com.bradalor.hailianphone.net.BluTaskEntity_;
import com.bradalor.hailianphone.net.RecordSceneBean_;
import com.bradalor.hailianphone.objectbox.CarBlackEntity_;
import com.bradalor.hailianphone.objectbox.CarCompareEntity_;
import com.bradalor.hailianphone.objectbox.CarScanEntity_;
import com.bradalor.hailianphone.objectbox.FaceBlackEntity_;
import com.bradalor.hailianphone.objectbox.FaceCompareEntity_;
import com.bradalor.hailianphone.objectbox.FaceScanEntity_;
import com.bradalor.hailianphone.objectbox.FileOpEntity_;
import com.bradalor.hailianphone.objectbox.MessageEntity_;
import com.bradalor.hailianphone.objectbox.PatrolPunchEntity_;
import com.bradalor.hailianphone.objectbox.UploadSceneEntity_;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    /**
     * Returns an unbuilt BoxStoreBuilder; the caller finishes configuration and builds the store
     * from it. Each entity registered here has a same-named entity declared in getModel, fourteen
     * in all, in the same order.
     */
    public static BoxStoreBuilder builder() {
        // The model bytes must be created first because the builder constructor takes them; the
        // entity registrations that follow bind each model entity name to its generated accessor
        // object.
        BoxStoreBuilder builder = new io.objectbox.BoxStoreBuilder(getModel());
        builder.entity(ChatMessageView_.__INSTANCE);

        builder.entity(PatrolPunchEntity_.__INSTANCE);
        builder.entity(CarBlackEntity_.__INSTANCE);
        builder.entity(UploadSceneEntity_.__INSTANCE);
        builder.entity(MessageEntity_.__INSTANCE);
        builder.entity(CarScanEntity_.__INSTANCE);
        builder.entity(FileOpEntity_.__INSTANCE);
        builder.entity(FaceScanEntity_.__INSTANCE);
        builder.entity(FaceBlackEntity_.__INSTANCE);
        builder.entity(FaceCompareEntity_.__INSTANCE);
        builder.entity(CarCompareEntity_.__INSTANCE);
        builder.entity(BluTaskEntity_.__INSTANCE);

        builder.entity(RecordSceneBean_.__INSTANCE);
        builder.entity(BluRecordTaskEntity_.__INSTANCE);
        return builder;
    }

    /**
     * Builds the schema in a fixed pattern: global last-used ids first, then for each entity its
     * id, last property id, flags, each property with name, type code, id, uid and optional flags
     * or index, and finally entityDone before starting the next entity.
     */
    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();

        // The last entity id is the highest entity id in the model together with its uid; here 14
        // is ChatMessageView, so a newly added entity would take id 15 with a fresh uid.
        modelBuilder.lastEntityId(14, 8743616986855766547L);
        // Index ids 1 through 12 are each used once across the entities below, and 12 with this
        // uid is ChatMessageView's index on time, so the next new index would take 13.
        modelBuilder.lastIndexId(12, 7375815735583942082L);
        // Zero with a zero uid records that no relation has ever been declared; no property below
        // uses a relation type.
        modelBuilder.lastRelationId(0, 0L);

        // ChatMessageView
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("ChatMessageView");
        // lastPropertyId must name the property with the highest id in this entity: 21 with this
        // uid is videoIconUrl, so a new property here would take 22.
        entityBuilder.id(14, 8743616986855766547L).lastPropertyId(21, 3277954706994737850L);
        // Entity flag 1 in ObjectBox asks the library to create objects through a no-argument
        // constructor and then set fields; every entity below except MessageEntity sets it.
        entityBuilder.flags(1);
        // Flag 1 is ID. This Long is the object key.
        entityBuilder.property("id", 6).id(1, 6899390953907562831L).flags(1);
        // Type code 9 is an ObjectBox String property, used by most fields in this model.
        entityBuilder.property("contactsName", 9).id(2, 4023207367113016290L);
        // Flag 2048 requests a hash-based index on this string, and indexId gives that index its
        // own id, 11, which no other index in the model shares.
        entityBuilder.property("contactsId", 9).id(3, 8146183546958324995L).flags(2048).indexId(11, 928535464571767789L);
        entityBuilder.property("content", 9).id(4, 6733906641793871393L);
        entityBuilder.property("time", 9).id(5, 8393062129731021858L).flags(2048).indexId(12, 7375815735583942082L);
        // Type code 1 is a boolean and flag 4 marks the property not null, as for a primitive
        // field, so it is stored as a value rather than possibly absent.
        entityBuilder.property("isUnread", 1).id(6, 3877805306084410230L).flags(4);
        entityBuilder.property("contactsType", 9).id(7, 5879273513043732673L);
        entityBuilder.property("messageNo", 9).id(8, 927486555443620528L);
        // Type code 5 is a 32-bit int, also stored with the not-null flag.
        entityBuilder.property("viewType", 5).id(9, 6132506953174300379L).flags(4);
        entityBuilder.property("imageUrl", 9).id(10, 4516930665965947688L);
        entityBuilder.property("imageIconUrl", 9).id(11, 2808819119578715390L);
        entityBuilder.property("imageLocal", 9).id(12, 2273886474806619240L);
        // Type code 7 is a float property, again not null.
        entityBuilder.property("UserVoiceTime", 7).id(13, 3961691189757447561L).flags(4);
        entityBuilder.property("UserVoicePath", 9).id(14, 3690915228470544461L);
        entityBuilder.property("UserVoiceUrl", 9).id(15, 6507396736608400238L);
        // Properties with ids 19 to 21 are declared before ids 16 to 18; ObjectBox matches
        // properties by id and uid, not by their position in this list, so the order is harmless.
        entityBuilder.property("videoPath", 9).id(19, 3443423142802923313L);
        entityBuilder.property("videoUrl", 9).id(20, 4679977273085085576L);
        entityBuilder.property("videoIconUrl", 9).id(21, 3277954706994737850L);
        entityBuilder.property("sendState", 5).id(16, 846125172685383513L).flags(4);
        entityBuilder.property("roleNo", 9).id(17, 7238507149570637889L);
        entityBuilder.property("unreadNum", 9).id(18, 2814966632473881315L);
        entityBuilder.entityDone();

        // PatrolPunchEntity
        entityBuilder = modelBuilder.entity("PatrolPunchEntity");
        entityBuilder.id(10, 8643120740619386636L).lastPropertyId(13, 5867585668961908177L);
        entityBuilder.flags(1);
        // Every entity except ChatMessageView and MessageEntity names its Long key oid; type 6
        // with flag 1 makes it the object id.
        entityBuilder.property("oid", 6).id(1, 7969694696868217887L).flags(1);
        entityBuilder.property("patrolType", 9).id(2, 3218909507485858969L);
        entityBuilder.property("patrolNo", 9).id(3, 2179136803843786832L);
        entityBuilder.property("patrolNos", 9).id(4, 4325447850649388093L);
        entityBuilder.property("siteId", 9).id(5, 3318720516884430943L);
        entityBuilder.property("checkTime", 9).id(6, 6944013796810301444L);
        entityBuilder.property("recordAddr", 9).id(7, 8336019579059908567L);
        entityBuilder.property("longitude", 9).id(8, 7509548145598643858L);
        entityBuilder.property("latitude", 9).id(9, 4295346837749283957L);
        entityBuilder.property("patch", 9).id(10, 3100817554736345927L);
        entityBuilder.property("userId", 9).id(11, 1170426608284805499L);
        entityBuilder.property("groupId", 9).id(12, 7840921183377843500L);
        entityBuilder.property("companyId", 9).id(13, 5867585668961908177L);
        entityBuilder.entityDone();

        // CarBlackEntity
        entityBuilder = modelBuilder.entity("CarBlackEntity");
        // CarBlackEntity holds entity id 1 and the first index id, 1, on carId; its lastPropertyId
        // 12 matches blacklisttypename.
        entityBuilder.id(1, 6231988333483401966L).lastPropertyId(12, 7539854573318257249L);
        entityBuilder.flags(1);
        entityBuilder.property("oid", 6).id(1, 7326532965001620731L).flags(1);
        entityBuilder.property("blackCarNum", 9).id(2, 2612315693074271056L);
        entityBuilder.property("blackCarType", 9).id(3, 7353102539728686735L);
        entityBuilder.property("blackCarColor", 9).id(4, 6711692319569862662L);
        entityBuilder.property("carId", 9).id(5, 5637922671122914415L).flags(2048).indexId(1, 3812512452960302555L);
        entityBuilder.property("mark", 9).id(6, 8404340353941698563L);
        entityBuilder.property("bak", 9).id(7, 7415545757139130054L);
        entityBuilder.property("name", 9).id(8, 7090013461896437150L);
        entityBuilder.property("phone", 9).id(9, 2121383115973932833L);
        entityBuilder.property("vehiclebrand", 9).id(10, 3440254999488349491L);
        entityBuilder.property("vehiclecolor", 9).id(11, 59695573109446536L);
        entityBuilder.property("blacklisttypename", 9).id(12, 7539854573318257249L);
        entityBuilder.entityDone();

        // UploadSceneEntity
        entityBuilder = modelBuilder.entity("UploadSceneEntity");
        // UploadSceneEntity has only three properties, so its lastPropertyId is 3, matching
        // dirPath, and its one index on interExterSrorage has index id 10.
        entityBuilder.id(11, 7769742965756443388L).lastPropertyId(3, 942644022659420201L);
        entityBuilder.flags(1);
        entityBuilder.property("oid", 6).id(1, 1243325489791559319L).flags(1);
        entityBuilder.property("interExterSrorage", 9).id(2, 5137962301893805199L).flags(2048).indexId(10, 5972563963441775098L);
        entityBuilder.property("dirPath", 9).id(3, 942644022659420201L);
        entityBuilder.entityDone();

        // MessageEntity
        entityBuilder = modelBuilder.entity("MessageEntity");
        entityBuilder.id(7, 5272258789869539675L).lastPropertyId(15, 7354180379764526518L);
        // The key of this entity is named id rather than oid; type 6 with flag 1 marks it as the
        // object id.
        entityBuilder.property("id", 6).id(1, 3470104011040738883L).flags(1);
        entityBuilder.property("messageNo", 9).id(2, 7957287774815502858L);
        entityBuilder.property("type", 9).id(3, 8255833162802779250L);
        entityBuilder.property("content", 9).id(4, 610237761097787156L);
        entityBuilder.property("fileUrl", 9).id(5, 3271549225662298565L);
        // MessageEntity carries four hash indexes, ids 6 to 9, on time, contactsId, userId and
        // readState, which lets queries filter on those strings without a full scan.
        entityBuilder.property("time", 9).id(6, 4151515393225947278L).flags(2048).indexId(6, 8395354348757934651L);
        entityBuilder.property("draft", 9).id(7, 2315007324217742344L);
        entityBuilder.property("contactsId", 9).id(8, 7549481556515305489L).flags(2048).indexId(7, 6820255325594854356L);
        entityBuilder.property("contactsName", 9).id(9, 6180398013288278204L);
        entityBuilder.property("contactsRole", 9).id(10, 7502545673728079417L);
        entityBuilder.property("userId", 9).id(11, 378290411139577643L).flags(2048).indexId(8, 3153858813938836490L);
        entityBuilder.property("readState", 9).id(12, 4450335607945182037L).flags(2048).indexId(9, 6819092423624454712L);
        entityBuilder.property("contactsType", 9).id(13, 6266474401294491510L);
        entityBuilder.property("senderId", 9).id(14, 1491360889286545903L);
        entityBuilder.property("senderName", 9).id(15, 7354180379764526518L);
        entityBuilder.entityDone();

        // CarScanEntity
        entityBuilder = modelBuilder.entity("CarScanEntity");
        // CarScanEntity is entity id 3 with six properties and no index.
        entityBuilder.id(3, 8383013712937218943L).lastPropertyId(6, 1295222550947554377L);
        entityBuilder.flags(1);
        entityBuilder.property("oid", 6).id(1, 7410794368813573216L).flags(1);
        entityBuilder.property("scanPath", 9).id(2, 8159585707719507822L);
        entityBuilder.property("scanTime", 9).id(3, 342440690016582669L);
        entityBuilder.property("scanAddress", 9).id(4, 2107103697510082812L);
        entityBuilder.property("scanCarNum", 9).id(5, 573296671737206652L);
        entityBuilder.property("scanCarColor", 9).id(6, 1295222550947554377L);
        entityBuilder.entityDone();

        // FileOpEntity
        entityBuilder = modelBuilder.entity("FileOpEntity");
        // FileOpEntity is entity id 8 with nine plain string properties after the key, ending at
        // opType, id 9.
        entityBuilder.id(8, 2738101428415108884L).lastPropertyId(9, 4913297655693796681L);
        entityBuilder.flags(1);
        entityBuilder.property("oid", 6).id(1, 739930554691531805L).flags(1);
        entityBuilder.property("opName", 9).id(2, 1224737712614167750L);
        entityBuilder.property("fileName", 9).id(3, 5329920626153520698L);
        entityBuilder.property("opTime", 9).id(4, 6485967363667743787L);
        entityBuilder.property("opUserID", 9).id(5, 8690772475140753853L);
        entityBuilder.property("filePath", 9).id(6, 7174121393485144863L);
        entityBuilder.property("taskID", 9).id(7, 287722730220397044L);
        entityBuilder.property("hcode", 9).id(8, 51781035069591107L);
        entityBuilder.property("opType", 9).id(9, 4913297655693796681L);
        entityBuilder.entityDone();

        // FaceScanEntity
        entityBuilder = modelBuilder.entity("FaceScanEntity");
        // FaceScanEntity is entity id 6 and has four properties, so its lastPropertyId is 4,
        // matching scanAddress.
        entityBuilder.id(6, 4395072447131376369L).lastPropertyId(4, 7183818408161607410L);
        entityBuilder.flags(1);
        entityBuilder.property("oid", 6).id(1, 2808932179248434005L).flags(1);
        entityBuilder.property("scanPath", 9).id(2, 9180622223155769575L);
        entityBuilder.property("scanTime", 9).id(3, 4298870207729784101L);
        entityBuilder.property("scanAddress", 9).id(4, 7183818408161607410L);
        entityBuilder.entityDone();

        // FaceBlackEntity
        entityBuilder = modelBuilder.entity("FaceBlackEntity");
        // lastPropertyId 14 matches blackcerttypename, which appears among the lower-numbered
        // properties below; the highest id, not the last line, is what counts.
        entityBuilder.id(4, 2919529490261896023L).lastPropertyId(14, 3553705926996789470L);
        entityBuilder.flags(1);
        entityBuilder.property("oid", 6).id(1, 6122604759856808917L).flags(1);
        // blackUrl and faceId get hash indexes with index ids 3 and 4.
        entityBuilder.property("blackUrl", 9).id(2, 1264456894779474343L).flags(2048).indexId(3, 3007901275175934486L);
        entityBuilder.property("blackPath", 9).id(3, 647768947837756528L);
        entityBuilder.property("blackName", 9).id(4, 6788070066666440178L);
        entityBuilder.property("blackType", 9).id(5, 1168058016274456701L);
        entityBuilder.property("blackSex", 9).id(6, 5736553746173714115L);
        entityBuilder.property("blackCertType", 9).id(7, 1968033570950081832L);
        entityBuilder.property("blackCertNum", 9).id(8, 275005669737437523L);
        // Property ids 13 and 14 sit between ids 8 and 9 in this list; each keeps its own id and
        // uid whatever its position.
        entityBuilder.property("blacklisttypename", 9).id(13, 9212605167000233320L);
        entityBuilder.property("blackcerttypename", 9).id(14, 3553705926996789470L);
        entityBuilder.property("faceId", 9).id(9, 8273367489092583197L).flags(2048).indexId(4, 7072866152555623881L);
        entityBuilder.property("feature", 9).id(10, 1330737702484960964L);
        entityBuilder.property("mark", 9).id(11, 7819058596287584278L);
        entityBuilder.property("bak", 9).id(12, 3471748500470719645L);
        entityBuilder.entityDone();

        // FaceCompareEntity
        entityBuilder = modelBuilder.entity("FaceCompareEntity");
        entityBuilder.id(5, 4777100034157598672L).lastPropertyId(11, 1991606914865829224L);
        entityBuilder.flags(1);
        entityBuilder.property("oid", 6).id(1, 5809271063772199035L).flags(1);
        entityBuilder.property("scanPath", 9).id(2, 7145937212005861849L);
        entityBuilder.property("SourceBgPath", 9).id(3, 8713927819862906044L);
        entityBuilder.property("blackPath", 9).id(4, 1673448536084504526L);
        entityBuilder.property("smilar", 9).id(5, 8723186284809000156L);
        entityBuilder.property("blackName", 9).id(6, 7584916941756624953L);
        // blackUsrNum has the only index in this entity, index id 5.
        entityBuilder.property("blackUsrNum", 9).id(7, 2139632737601989345L).flags(2048).indexId(5, 9000757659302732745L);
        entityBuilder.property("address", 9).id(8, 7904164774311632943L);
        entityBuilder.property("time", 9).id(9, 7500929930927027663L);
        // The stored property name is MARK and secondaryName records mark as its second name, so
        // the two spellings are tied to one property; BAK and bak below follow the same rule.
        entityBuilder.property("MARK", 9).secondaryName("mark").id(10, 9130364902149499760L);
        entityBuilder.property("BAK", 9).secondaryName("bak").id(11, 1991606914865829224L);
        entityBuilder.entityDone();

        // CarCompareEntity
        entityBuilder = modelBuilder.entity("CarCompareEntity");
        // CarCompareEntity is entity id 2, with lastPropertyId 10 matching BAK.
        entityBuilder.id(2, 1038855805017820920L).lastPropertyId(10, 4123585331332730747L);
        entityBuilder.flags(1);
        entityBuilder.property("oid", 6).id(1, 3470544101719914450L).flags(1);
        entityBuilder.property("bgPath", 9).id(2, 8021556401181295267L);
        entityBuilder.property("carColor", 9).id(3, 5717840061681355832L);
        entityBuilder.property("carNum", 9).id(4, 8609918372241625849L);
        entityBuilder.property("carBlackType", 9).id(5, 2678822996499116210L);
        // blackCarId is hash-indexed with index id 2.
        entityBuilder.property("blackCarId", 9).id(6, 4118055944768417059L).flags(2048).indexId(2, 8606062084185111299L);
        entityBuilder.property("address", 9).id(7, 5599818675688562890L);
        entityBuilder.property("time", 9).id(8, 6616704526429175592L);
        // As in FaceCompareEntity, MARK and BAK keep lowercase secondary names.
        entityBuilder.property("MARK", 9).secondaryName("mark").id(9, 1708031737256102850L);
        entityBuilder.property("BAK", 9).secondaryName("bak").id(10, 4123585331332730747L);
        entityBuilder.entityDone();

        // BluTaskEntity
        entityBuilder = modelBuilder.entity("BluTaskEntity");
        // BluTaskEntity is entity id 12 and stores thirteen properties, all strings after the key,
        // with no index.
        entityBuilder.id(12, 7485565438637342665L).lastPropertyId(13, 5234555945812894223L);
        entityBuilder.flags(1);
        entityBuilder.property("oid", 6).id(1, 2114253124676659745L).flags(1);
        entityBuilder.property("startTime", 9).id(2, 144280051685302556L);
        entityBuilder.property("endTime", 9).id(3, 4950118613324913876L);
        entityBuilder.property("upStartAuthTime", 9).id(4, 5949760486939172159L);
        entityBuilder.property("upEndAuthTime", 9).id(5, 8912961193361849499L);
        entityBuilder.property("downStartAuthTime", 9).id(6, 688598090329404191L);
        entityBuilder.property("downEndAuthTime", 9).id(7, 3580139506159289642L);
        entityBuilder.property("upId", 9).id(8, 7328210199817605797L);
        entityBuilder.property("downId", 9).id(9, 2978383132918375703L);
        entityBuilder.property("planNo", 9).id(10, 9022444650808559164L);
        entityBuilder.property("mac", 9).id(11, 665134744409724106L);
        entityBuilder.property("reminderTime", 9).id(12, 7760585672936902596L);
        entityBuilder.property("reminderInfo", 9).id(13, 5234555945812894223L);
        entityBuilder.entityDone();

        // RecordSceneBean
        entityBuilder = modelBuilder.entity("RecordSceneBean");
        // RecordSceneBean is entity id 9, with lastPropertyId 6 matching createMark.
        entityBuilder.id(9, 3054500375343955469L).lastPropertyId(6, 4395922719553938080L);
        entityBuilder.flags(1);
        entityBuilder.property("oid", 6).id(1, 3891421763738672382L).flags(1);
        entityBuilder.property("code", 9).id(2, 5203039317269409901L);
        entityBuilder.property("shortName", 9).id(3, 8967939031745544354L);
        entityBuilder.property("fullName", 9).id(4, 9155967387398860301L);
        entityBuilder.property("createTime", 9).id(5, 8806795405584664435L);
        entityBuilder.property("createMark", 9).id(6, 4395922719553938080L);
        entityBuilder.entityDone();

        // BluRecordTaskEntity
        entityBuilder = modelBuilder.entity("BluRecordTaskEntity");
        // BluRecordTaskEntity is entity id 13 with five properties, ending at mac, id 5.
        entityBuilder.id(13, 3447109926030434191L).lastPropertyId(5, 8630068604726157386L);
        entityBuilder.flags(1);
        entityBuilder.property("oid", 6).id(1, 7717848009430651636L).flags(1);
        entityBuilder.property("time", 9).id(2, 7406746273867905917L);
        entityBuilder.property("planNo", 9).id(3, 5075734069477796328L);
        entityBuilder.property("lockElectric", 9).id(4, 6488068963009944704L);
        entityBuilder.property("mac", 9).id(5, 8630068604726157386L);
        entityBuilder.entityDone();

        // build returns the finished model as a byte array, which builder hands to the
        // BoxStoreBuilder constructor.
        return modelBuilder.build();
    }
}
