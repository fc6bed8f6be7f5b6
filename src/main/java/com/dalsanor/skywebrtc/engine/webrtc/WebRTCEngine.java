/*
 * Implements the call engine on the WebRTC library and also receives each Peer's events. init
 * builds one PeerConnectionFactory around a Java audio device module and creates a local audio
 * track. joinRoom and userIn then create Peer objects, store them in the shared peers map by id,
 * attach the local media and start an offer. Remote SDP arrives through receiveOffer and
 * receiveAnswer and is routed to a peer by id. Peer events such as offers, disconnects and ICE
 * completion are relayed to the EngineCallback set in init. Captured microphone bytes are also
 * written to a file when MessUtils.isRecordPcm is set.
 */
package com.dalsanor.skywebrtc.engine.webrtc;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dalsanor.skywebrtc.EnumType;
import com.dalsanor.skywebrtc.MessUtils;
import com.dalsanor.skywebrtc.engine.EngineCallback;
import com.dalsanor.skywebrtc.engine.IEngine;
import com.dalsanor.skywebrtc.entity.BusiIMInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class WebRTCEngine implements IEngine, Peer.IPeerEvent{
    public static final String VIDEO_CODEC_H264 = "H264";

    private static final String TAG = "WebRTCEngine";
    private Context mContext;
    /**
     * Live peers keyed by the remote id given to joinRoom or userIn. getPeerIdList hands out this
     * same map, and init, leaveRoom, closeOnePeer and release close a peer before dropping it.
     */
    private ConcurrentHashMap<String, Peer> peers = new ConcurrentHashMap<>();
    private List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();


    private boolean audioOnly;

    /**
     * Built by the first init and reused by later ones; release leaves it in place.
     */
    private PeerConnectionFactory _factory;
    private MediaStream _localStream;
    private VideoSource videoSource;
    private AudioSource audioSource;
    private VideoTrack _localVideoTrack;
    /**
     * A single local audio track is attached to every peer. Under unified plan, each init disposes
     * it and creates a new one.
     */
    private AudioTrack _localAudioTrack;
    private SurfaceViewRenderer localRenderer;

    private VideoCapturer captureAndroid;
    private SurfaceTextureHelper surfaceTextureHelper;


    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";

    private static final String AUDIO_EFB_CONTROL_CONSTRAINT = "googEfbControl";
    private static final String AUDIO_ENHANCEMENT_LEVEL = "hiAudioEnhanceLevel";
    private EngineCallback mCallback;


    /**
     * Folder for PCM dumps, set in init. fos is the open dump file between capture start and stop,
     * and it stays null when isRecordPcm is off.
     */
    private File directory;
    private FileOutputStream fos;
    private File file;

    /**
     * The context is kept only for building the audio device module in createConnectionFactory;
     * nothing else is set up until init.
     */
    public WebRTCEngine(Context context) {
        mContext = context;
    }


    /**
     * Prepares the engine for a call and may run again. It closes and forgets any existing peers,
     * builds the factory only if none exists, and then rebuilds local audio. Peers are closed
     * before createLocalStream disposes the old audio track.
     */
    @Override
    public void init(EngineCallback callback, boolean audioOnly) {
        // If this folder cannot be created, opening a dump file later throws, and
        // onWebRtcAudioRecordStart catches it.
        File sdCard = Environment.getExternalStorageDirectory();
        directory = new File(sdCard.getAbsolutePath() + "/MyApp");
        if (!directory.exists()) {
            directory.mkdirs();
        }

        initIceServer();
        Log.i("webrtc", "zhangsan WebRTCEngine init  method");
        this.mCallback = callback;
        Log.i("webrtc", "zhangsan WebRTCEngine createLocalStream init audioOnly："+audioOnly);
        this.audioOnly = audioOnly;
        if (peers != null) {
            for (Peer peer : peers.values()) {
                Log.i("webrtc", "====>zhangsan WebRTCEngine init close peer:" + peer.getRoomID());
                peer.close();
            }
            Log.i("webrtc", "zhangsan WebRTCEngine init peers clear");
            peers.clear();
        }
        // Because the factory outlives release, only the first init creates it.
        if (_factory == null) {
            _factory = createConnectionFactory();
        }
        if (_factory == null) {
            Log.i("webrtc", "zhangsan WebRTCEngine init _factory == null");
        }
        // Unified plan rebuilds the audio source and track on every init. Plan B builds the stream
        // once, so a later init keeps the existing stream.
        if (MessUtils.UNIFIED_PLAN) {
            Log.i("webrtc", "zhangsan WebRTCEngine init  UNIFIED_PLAN init audioOnly："+audioOnly);
            createLocalStream();
        } else {
            if (_localStream == null) {
                Log.i("webrtc", "zhangsan WebRTCEngine init init audioOnly："+audioOnly);
                createLocalStream();
            }
        }


    }

    private void initIceServer() {
    }

    /**
     * Starts an outgoing call to each listed id as the offering side. Ids that already have a peer
     * are skipped, so a repeated join creates no second connection. Each new peer gets the room id
     * and call info, and is stored in peers before its offer is created.
     */
    @Override
    public void joinRoom(List<String> peerIdList, String roomId, String toUserId, BusiIMInfoBean busiIMInfoBean) {
        Log.i("webrtc", "zhangsan WebRTCEngine joinRoom ");
        for (String peerId : peerIdList) {
            if (peers.containsKey(peerId)) {
                Log.i("webrtc", "zhangsan WebRTCEngine joinRoom have been contained peerId:" + peerId);
                continue;
            }
            Peer peerTmp = new Peer(_factory, iceServers, peerId, this);
            peerTmp.setOffer(true);
            peerTmp.setRoomID(roomId);
            peerTmp.setBusiIMInfoBean(busiIMInfoBean);
            Log.i("webrtc", "zhangsan WebRTCEngine joinRoom  peerId:" + peerId + " roomId:" + roomId);
            // An id containing "v", or a 12-character id starting with "99", gets SEND; any other
            // id gets RECEIVE. For example, "990000000001" has 12 characters and starts with 99,
            // so it gets SEND, while "12345" gets RECEIVE.
            if (peerId.contains("v")) {
                peerTmp.setPeerState(Peer.PeerState.SEND);
            } else {
                if (peerId.length() == 12 && peerId.startsWith("99")) {
                    peerTmp.setPeerState(Peer.PeerState.SEND);
                } else {
                    peerTmp.setPeerState(Peer.PeerState.RECEIVE);
                }

            }

            peers.put(peerId, peerTmp);
            Log.i("webrtc", "====>zhangsan WebRTCEngine joinRoom  peers add peerId:" + peerId + " roomId:" + roomId);
            // Unified plan attaches the audio and video tracks one by one, while plan B attaches
            // the whole local stream. This happens before createOffer so the offer covers the
            // local media.
            if (MessUtils.UNIFIED_PLAN) {
                peerTmp.setAudioTrack(_localAudioTrack);
                peerTmp.setVideoTrack(_localVideoTrack);
            } else {
                peerTmp.addLocalStream(_localStream);
            }
            peerTmp.createOffer();


        }

    }

    /**
     * Handles a participant joining an existing call. Unlike joinRoom, the peer is SENDRECEIVE,
     * its room id is the peer id itself, and under unified plan only the audio track is attached.
     * An id that already has a peer is ignored, so a duplicate notice produces no second offer.
     */
    @Override
    public void userIn(String peerId, BusiIMInfoBean busiIMInfoBean) {

        Log.i("webrtc", "zhangsan WebRTCEngine userIn peer.createOffer() peerId:" + peerId);
        if (peers.containsKey(peerId)) {
            Log.i("webrtc", "zhangsan WebRTCEngine userIn also contain peerId:" + peerId + " peers:" + peers.size());
            return;
        }
        Peer peerTmp = new Peer(_factory, iceServers, peerId, this);
        peerTmp.setOffer(true);
        peerTmp.setPeerState(Peer.PeerState.SENDRECEIVE);
        peerTmp.setRoomID(peerId);
        peerTmp.setBusiIMInfoBean(busiIMInfoBean);
        peers.put(peerId, peerTmp);
        Log.i("webrtc", "====>zhangsan WebRTCEngine userIn  peers add peerId:" + peerId + ", peersSize:" + peers.size());
        if (MessUtils.UNIFIED_PLAN) {
            peerTmp.setAudioTrack(_localAudioTrack);
        } else {
            peerTmp.addLocalStream(_localStream);
        }
        peerTmp.createOffer();
        Log.i("webrtc", "zhangsan WebRTCEngine userIn peer.createOffer()  end");
    }

    /**
     * Applies the remote answer to the peer keyed by peerId; userId is only logged. An answer for
     * an unknown id is dropped without error.
     */
    @Override
    public void receiveAnswer(String userId, String sdp, String peerId) {
        Log.i("webrtc", "zhangsan WebRTCEngine receiveAnswer userId："+userId+" sdp:"+sdp);
        Peer peer = peers.get(peerId);
        if (peer != null) {
            SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, sdp);
            peer.setRemoteDescription(answer);
        }
    }

    /**
     * Switches an existing peer from offerer to answerer, applies the remote offer, and then
     * creates the answer. The remote description is set first because the answer is generated
     * against it. Offers for ids without a peer are ignored, so joinRoom or userIn must already
     * have created the peer.
     */
    @Override
    public void receiveOffer(String userId, String description) {
        Log.i("webrtc", "zhangsan WebRTCEngine receiveOffer userId:" + userId + " description:" + description);
        Peer peer = peers.get(userId);
        if (peer != null) {
            SessionDescription sdp = new SessionDescription(SessionDescription.Type.OFFER, description);
            peer.setOffer(false);
            peer.setRemoteDescription(sdp);
            peer.createAnswer();
        }
    }

    /**
     * busiIMInfoBean must not be null. For callType "conference", only the sender's peer is closed
     * and removed, and the call goes on. For any other call type, the whole call ends through
     * exitRoom with Hangup, and no peer is closed here.
     */
    @Override
    public void leaveRoom(BusiIMInfoBean busiIMInfoBean) {
        Log.i("webrtc", "zhangsan WebRTCEngine leaveRoom :" + busiIMInfoBean.getCallType());
        String fromUserId = busiIMInfoBean.getFromUserId();
        String callType = busiIMInfoBean.getCallType();
        boolean groupMeeting = "conference".equals(callType);
        if (groupMeeting) {
            Peer peerTmp = peers.get(fromUserId);
            if (peerTmp!=null) {
                Log.i("webrtc", "====>zhangsan WebRTCEngine leaveRoom peer.close() : " + busiIMInfoBean.getFromUserId());
                peerTmp.close();
                peers.remove(busiIMInfoBean.getFromUserId());
            }
        } else {
            if (mCallback != null) {
                Log.i("webrtc", "zhangsan WebRTCEngine leaveRoom exitRoom");
                mCallback.exitRoom(EnumType.CallEndReason.Hangup);
            }
        }
    }


    /**
     * Mutes one user by deactivating the first encoding of the first RTP sender on that user's
     * peer. The shared track stays enabled, so other peers keep sending. enable=true sets active
     * to false (muted), and enable=false sets it back to true. The sender's RTCP mode is also set
     * to MessUtils.sendInterval. The method returns false when there is no local audio track.
     */
    @Override
    public boolean muteAudio(boolean enable, String userId) {
        Log.i("webrtc", "zhangsan WebRTCEngine muteAudio enable:" + enable);
        if (_localAudioTrack != null) {
            try {
                Log.i("webrtc", "zhangsan WebRTCEngine muteAudio muted userId:" + userId+"peers:"+peers.size());
                // A missing peer, an empty sender list or an empty encoding list throws in the
                // lines below, and the catch turns that into a false return.
                Peer peer = peers.get(userId);
                PeerConnection peerConnection = peer.getPeerConnection();
                List<RtpSender> senders = peerConnection.getSenders();
                RtpSender sender = senders.get(0);
                sender.setRtcpMode(MessUtils.sendInterval);
                RtpParameters parameters = sender.getParameters();
                List<RtpParameters.Encoding> encodings = parameters.encodings;
                RtpParameters.Encoding encoding = encodings.get(0);
                encoding.active = !enable;
                encodings.set(0, encoding);
                // getParameters hands back a parameters object, so the change takes effect only
                // once it is written back with setParameters.
                sender.setParameters(parameters);
                Log.i("webrtc", "zhangsan WebRTCEngine muteAudio   sendInterval:" + MessUtils.sendInterval);


                return true;
            } catch (Exception e) {
                Log.e("webrtc", "zhangsan WebRTCEngine muteAudio enable:" + enable + " exception:" + e.getMessage());
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Turns playout of received audio on or off for this one peer's connection. An unknown peerId
     * throws a NullPointerException, which is caught and reported as false.
     */
    @Override
    public boolean setAudioPlayout(boolean enable, String peerId) {
        Log.i("webrtc", "zhangsan WebRTCEngine setAudioPlayout enable:" + enable+" peerId:"+peerId);
        try {
            Peer peer = peers.get(peerId);
            PeerConnection peerConnection = peer.getPeerConnection();
            peerConnection.setAudioPlayout(enable);
            return true;
        } catch (Exception e) {
            Log.i("webrtc", "zhangsan WebRTCEngine setAudioPlayout Exception:"+e.getMessage());
            return false;
        }

    }

    /**
     * Callers that iterate or modify this map act directly on the engine's own peers.
     */
    @Override
    public ConcurrentHashMap<String, Peer> getPeerIdList() {
        return peers;
    }

    /**
     * Closes and forgets one peer; an unknown id or an empty map does nothing. onRemoveStream also
     * calls this for conference calls.
     */
    @Override
    public void closeOnePeer(String peerId) {
        if (peers == null || peers.isEmpty()) {
            return;
        }
        Log.i("webrtc", "====>zhangsan WebRTCEngine closeOnePeer peerId:" + peerId);
        if (peers.get(peerId) != null) {
            peers.get(peerId).close();
            peers.remove(peerId);
        }
    }

    /**
     * Closes every peer and empties the map. The factory, audio source and track are kept, so the
     * next init reuses the factory and, under plan B, the existing stream.
     */
    @Override
    public void release() {
        Log.i("webrtc", "zhangsan WebRTCEngine release");
        if (peers != null) {
            for (Peer peer : peers.values()) {
                Log.i("webrtc", "====>zhangsan WebRTCEngine release close peer:" + peer.getRoomID());
                peer.close();
            }
            peers.clear();
            Log.i("webrtc", "zhangsan WebRTCEngine release  peers.clear()");
        }
    }

    /**
     * Formats epoch milliseconds with the pattern yyyy_MM_dd_HH_mm_ss_SSS to name each PCM dump. A
     * new SimpleDateFormat is made per call, so no instance of that non-thread-safe class is
     * shared.
     */
    private String getFullDate(Long dates) {
        Date date = new Date(dates);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
        return sdf.format(date);
    }


    /**
     * 创建Peerconnection factory,这是WEBRTC建立的入口，
     */
    public PeerConnectionFactory createConnectionFactory() {
        // Builds the factory around a Java audio device module whose record callbacks forward
        // capture events to mCallback and can dump raw samples to a file. The factory goes back to
        // init, which stores it; the local variable _factory below hides the field of the same
        // name.
        Log.i("webrtc", "zhangsan WebRTCEngine createConnectionFactory");
        JavaAudioDeviceModule.AudioRecordStateCallback audioRecordStateCallback = new JavaAudioDeviceModule.AudioRecordStateCallback() {
            @Override
            public void onWebRtcAudioRecordStart() {
                if (mCallback != null) {
                    Log.i("webrtc", "zhangsan WebRTCEngine onWebRtcAudioRecordStart mCallback != null");
                    mCallback.onWebRtcAudioRecordStart();
                } else {
                    Log.i("webrtc", "zhangsan WebRTCEngine onWebRtcAudioRecordStart  == null");
                }

                // Each capture start opens a new file named audio_ plus a timestamp in directory.
                // If opening fails, fos is not assigned and sample writes are skipped.
                if (MessUtils.isRecordPcm) {
                    try {
                        file = new File(directory, "audio_" + getFullDate(System.currentTimeMillis()));
                        fos = new FileOutputStream(file);
                    } catch (Exception e) {
                        Log.i("webrtc", "zhangsan WebRTCEngine onWebRtcAudioRecordStart Exception e:"+e.getMessage());

                    }

                }
            }

            @Override
            public void onWebRtcAudioRecordStop() {
                if (mCallback != null) {
                    Log.i("webrtc", "zhangsan WebRTCEngine onWebRtcAudioRecordStop mCallback != null");
                    mCallback.onWebRtcAudioRecordStop();
                } else {
                    Log.i("webrtc", "zhangsan WebRTCEngine onWebRtcAudioRecordStop  == null");
                }

                // Flushes and closes the dump, then nulls fos so samples that arrive after stop
                // are not written.
                if (MessUtils.isRecordPcm) {
                    try {
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                            fos = null;
                        } else {
                            Log.i("webrtc", "zhangsan WebRTCEngine onWebRtcAudioRecordStop  fos=null");
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Runs for each captured buffer. The buffer first goes to mCallback, then its raw bytes
        // are appended to the dump if one is open.
        JavaAudioDeviceModule.SamplesReadyCallback samplesReadyCallback = new JavaAudioDeviceModule.SamplesReadyCallback() {
            @Override
            public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
                if (mCallback != null) {
                    mCallback.onWebRtcAudioRecordSamplesReady(audioSamples);
                } else {
                    Log.i("webrtc", "zhangsan WebRTCEngine onWebRtcAudioRecordSamplesReady  == null");
                }
                if (MessUtils.isRecordPcm) {
                    try {
                        if (fos != null) {
                            fos.write(audioSamples.getData());
                            fos.flush();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The sample rate comes from MessUtils.VoipSampleRate. The callbacks above read mCallback
        // at call time, so a later init with a new callback takes effect without rebuilding the
        // factory.
        AudioDeviceModule adm = JavaAudioDeviceModule.builder(mContext)
                .setAudioRecordStateCallback(audioRecordStateCallback)
                .setSamplesReadyCallback(samplesReadyCallback)
                .setSampleRate(MessUtils.VoipSampleRate)
                .createAudioDeviceModule();
        ArrayList<AudioDeviceModule> audioDeviceModuleList = new ArrayList<>();
        audioDeviceModuleList.add(adm);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // Both values are 10*60*1000 = 600000, which gives the string
        // WebRTC-RtcpMuteInterval/audio:600000,video:600000/. Locale.ENGLISH keeps the digits
        // ASCII whatever the device locale. The trials are set before the builder runs so the new
        // factory picks them up.
        String trials = String.format(Locale.ENGLISH, RTCP_MUTE_REPORT_INTERVAL_EXPERIMENT, 10*60*1000, 10*60*1000);
        PeerConnectionFactory.initializeFieldTrials(trials);
        PeerConnectionFactory _factory = PeerConnectionFactory.builder().setAudioDeviceModule(audioDeviceModuleList).createPeerConnectionFactory();
        if (MessUtils.isJhk3A) {
            _factory.setRtcAudioOption(103, 1);
        } else {
            _factory.setRtcAudioOption(103, 0);
        }
        Log.i("webrtc", "zhangsan WebRTCEngine createConnectionFactory end");
        adm.release();
        return _factory;
    }

    private static final String DISABLE_WEBRTC_AGC_FIELDTRIAL = "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
    private static final String RTCP_MUTE_REPORT_INTERVAL_EXPERIMENT = "WebRTC-RtcpMuteInterval/audio:%d,video:%d/";

    private static final String VIDEO_FLEXFEC_FIELDTRIAL = "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
    private static final String VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL = "WebRTC-IntelVP8/Enabled/";

    /**
     * Requires _factory to be set. Under unified plan, it disposes any previous track and source
     * before creating new ones, so repeated init does not pile up native audio objects, and the
     * new track is enabled explicitly. Under plan B, it creates the ARDAMS stream and adds the
     * track to it; init takes this path only while _localStream is null.
     */
    private void createLocalStream() {
        Log.i("webrtc", "zhangsan WebRTCEngine createLocalStream audioOnly:" + audioOnly);
        if (!MessUtils.UNIFIED_PLAN) {
            _localStream = _factory.createLocalMediaStream("ARDAMS");
        }
        if (MessUtils.UNIFIED_PLAN) {

            MediaConstraints audioConstraints = createAudioConstraints();
            if (_localAudioTrack != null) {
                _localAudioTrack.dispose();
            }
            if (audioSource != null) {
                audioSource.dispose();
            }
            audioSource = _factory.createAudioSource(audioConstraints);
            _localAudioTrack = _factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
            _localAudioTrack.setEnabled(true);
        } else {
            MediaConstraints audioConstraints = createAudioConstraints();
            audioSource = _factory.createAudioSource(audioConstraints);
            _localAudioTrack = _factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
            _localStream.addTrack(_localAudioTrack);

        }

    }

    /**
     * Echo cancellation is required on, while automatic gain control, noise suppression and the
     * high-pass filter are required off. The last two keys are added only as optional constraints.
     */
    private MediaConstraints createAudioConstraints() {
        Log.i("webrtc", "zhangsan WebRTCEngine createAudioConstraints");
        MediaConstraints audioConstraints = new MediaConstraints();
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "false"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair(AUDIO_EFB_CONTROL_CONSTRAINT, "false"));
        audioConstraints.optional.add(new MediaConstraints.KeyValuePair(AUDIO_ENHANCEMENT_LEVEL, "1"));
        return audioConstraints;
    }

    @Override
    public void onSendIceCandidate(String peerId, IceCandidate candidate, String roomId) {
        Log.i("webrtc", "zhangsan WebRTCEngine onSendIceCandidate");
    }

    /**
     * Relays the peer's offer, together with its room id, the Peer object and the call info, to
     * mCallback. The offer is dropped if init has not set a callback.
     */
    @Override
    public void onSendOffer(String peerId, SessionDescription description, String roomId, Peer peer, BusiIMInfoBean busiIMInfoBean) {
        Log.i("webrtc", "zhangsan WebRTCEngine onSendOffer roomId:" + roomId + " peerId:" + peerId);
        if (mCallback != null) {
            mCallback.onSendOffer(peerId, description, roomId, peer, busiIMInfoBean);
        }
    }

    @Override
    public void onSendAnswer(String peerId, SessionDescription description, String roomId) {
        Log.i("webrtc", "zhangsan WebRTCEngine onSendAnswer roomId:" + roomId + " peerId:" + peerId);
    }

    @Override
    public void onRemoteStream(String peerId, MediaStream stream, String roomId) {
        Log.i("webrtc", "zhangsan WebRTCEngine onRemoteStream roomId:" + roomId + " peerId:" + peerId);
    }

    /**
     * busiIMInfoBean must not be null. When a remote stream goes away, a conference call closes
     * only that peer through closeOnePeer. Any other call type goes through leaveRoom, which for a
     * non-conference callType ends the whole call with exitRoom(Hangup).
     */
    @Override
    public void onRemoveStream(String peerId, MediaStream stream, String roomId, BusiIMInfoBean busiIMInfoBean) {
        Log.i("webrtc", "zhangsan WebRTCEngine onRemoveStream roomId:" + roomId + " peerId:" + peerId);
        if ("conference".equals(busiIMInfoBean.getCallType())) {
            closeOnePeer(peerId);
        } else {
            leaveRoom(busiIMInfoBean);
        }
    }

    /**
     * Only reports the disconnect. The peer stays in peers until closeOnePeer, leaveRoom,
     * onRemoveStream or release removes it.
     */
    @Override
    public void onDisconnected(String peerId, String roomId) {
        Log.i("webrtc", "zhangsan WebRTCEngine onDisconnected roomId:" + roomId + " peerId:" + peerId);
        if (mCallback != null) {
            Log.i("webrtc", "zhangsan WebRTCEngine onDisconnected mCallback != null");
            mCallback.onDisconnected(peerId, roomId);
        } else {
            Log.d(TAG, "zhangsan WebRTCEngine onDisconnected mCallback == null");
        }
    }

    @Override
    public void onFirstFrameRendered() {
    }

    /**
     * Passes the same call info on to mCallback unchanged, if one is set.
     */
    @Override
    public void onIceConnectionCompleted(BusiIMInfoBean busiIMInfoBean) {
        if (mCallback != null) {
            Log.i("webrtc", "zhangsan WebRTCEngine onIceConnectionCompleted mCallback != null");
            mCallback.onIceConnectionCompleted(busiIMInfoBean);
        } else {
            Log.d(TAG, "zhangsan WebRTCEngine onIceConnectionCompleted mCallback == null");
        }
    }

    @Override
    public void onConnectionClosed(String peerId, String roomId, BusiIMInfoBean busiIMInfoBean) {
    }

    /**
     * Relays the STUN ping for this peer and room to mCallback; no state is kept here.
     */
    @Override
    public void onPingStun(String peerId, String roomId) {
        if (mCallback != null) {
            Log.i("webrtc", "zhangsan WebRTCEngine onPingStun mCallback != null");
            mCallback.onPingStun(peerId, roomId);
        } else {
            Log.d(TAG, "zhangsan WebRTCEngine onPingStun mCallback == null");
        }
    }
}
