package com.bradalor.hailianphone.objectbox;

import io.objectbox.Box;
import io.objectbox.query.Query;

import java.util.List;

/**
 * 人员扫描记录数据操作类（ObjectBox）
 */

public class FaceScanModel {

    /**
     * 获取分页数据
     *
     * @param offset 起始偏移量
     * @param count 一页数据量
     * @return 数据列表
     */
    public static List<FaceScanEntity> getPageDate(long offset, long count) {
        // Returns the newest records first, ordered by oid descending. offset is the number of
        // records skipped and count is the page size. For example, offset=20 and count=10 gives the
        // third page.
        Box<FaceScanEntity> facedateBox = ObjectBoxManager.getInstance().getBoxStore()
                .boxFor(FaceScanEntity.class);
        Query<FaceScanEntity> query = facedateBox
                .query().orderDesc(FaceScanEntity_.oid)
                .build();
        List<FaceScanEntity> records = query.find(offset, count);
        query.close();
        return records;
    }

    /**
     * 获取总数
     *
     * @return 总数
     */
    public static long getDateCount() {
        // Counts every stored scan record, not just one page.
        Box<FaceScanEntity> facedateBox = ObjectBoxManager.getInstance().getBoxStore()
                .boxFor(FaceScanEntity.class);
        return facedateBox.count();
    }

}
