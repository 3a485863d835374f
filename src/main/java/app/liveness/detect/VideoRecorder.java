/*
 * Runs one video recording session at a time. startRecording builds a LivenessVideoRecorder,
 * applies limits from ConfigHolder and DeviceSdk, opens an MPEG-4 muxer, takes the first AVC
 * encoder, chooses a colour format and encode size, starts the codec and hands the session to an
 * EventWorkerThread. addFrame feeds frames into that session's bounded queue and wakes its latch.
 * finishRecording stops the session, builds the JSON report returned by getReport and clears the
 * session so a new one can start. setVideoParams must come before startRecording, because a new
 * session copies width, height and orientation from it.
 */
package app.liveness.detect;

import ai.advance.event.EventWorkerThread;
import recorder.LivenessVideoRecorder;
import media.Frame;
import report.ReportData;
import a3d20260515.DeviceSdk;
import imaging.JsonUtils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoRecorder {

    /**
     * The active session, or null when there is none; finishRecording and every failed start reset
     * it to null.
     */
    private LivenessVideoRecorder session;
    /**
     * Report from the latest finishRecording; it stays null until one completes and is not cleared
     * when a new recording starts.
     */
    private JSONObject reportJson;

    /** 视频宽度 */
    int width;
    /** 视频高度 */
    int height;
    /** 视频旋转方向 */
    int orientation;

    /**
     * 添加视频帧
     *
     * @param frame 待录制的帧
     */
    public void addFrame(Frame frame) {
        // Reading the field once keeps the checks and the queue operations on the same session
        // even if the field is cleared meanwhile.
        LivenessVideoRecorder current = session;
        if(current != null && current.recording) {
            // 队列超过 2 帧时丢弃最旧的一帧并计数
            if(current.frameQueue.size() > 2) {
                current.frameQueue.poll();
                current.lostFrameCount++;
            }
            current.frameQueue.add(frame);
            CountDownLatch latch = current.frameLatch;
            // Counts down only while the latch is above zero, waking any thread waiting on it.
            if(latch != null && latch.getCount() > 0L) {
                current.frameLatch.countDown();
            }
        }
    }


    /**
     * Each call builds a new entry carrying the device model under "label"; like every entry built
     * here, it is not marked immediate.
     */
    public static ReportData deviceInfoReport() {
        return getDeviceInfo();
    }



    static ReportData getDeviceInfo() {
        String code = String.valueOf(DeviceSdk.decodeString("5EDdlN3X0FWby9mZfJ3bs92YfJXZkJ3bjVmcf9WZklmd5EDdlN3X0FWcy9mZfJ3cs92YfJXZkJ3cjVmcf9WZklmd"));

        HashMap<String, Object> settings = new HashMap<>();
        settings.put(
                "label", Build.MODEL
        );

        ReportData bean = new ReportData();
        bean.name = code;
        bean.params = settings;
        bean.immediate = false;
        return bean;
    }


    /**
     * 获取录制时间（秒）
     *
     * @return 录制时间（秒）
     */
    public int getRecordTimeout() {
        // A configured 0 means unset and becomes 600 seconds; any other value, negative ones
        // included, is returned unchanged. startRecording turns it into milliseconds, so 0 gives
        // 600000.
        int recordTimeout = ConfigHolder.getConfig().recordSeconds;
        if(recordTimeout == 0) {
            recordTimeout = 600;
        }
        return recordTimeout;
    }

    /**
     * 结束视频录制并生成报告
     */
    public void finishRecording() {
        // With no session, or one that is not recording, nothing happens and reportJson keeps its
        // previous report.
        if(session != null && session.recording) {
            session.stop();
            LivenessVideoRecorder current = session;
            // The report always gets "config"; "meta_data" is added only when the output file
            // exists and the API level is 29 or higher.
            JSONObject report = new JSONObject();
            JSONObject config = new JSONObject();
            JsonUtils.put(config, "encode_frame_count", current.encodeFrameCount);
            JsonUtils.put(config, "lost_model_frame_count", current.lostFrameCount);
            JsonUtils.put(config, "encode_queue_max_size", current.encodeQueueMaxSize);
            JSONObject metaData = new JSONObject();
            File outputFile = current.outputFile;
            if(outputFile != null && outputFile.exists()) {
                // 文件大小（MB）
                JsonUtils.put(metaData, "length", current.outputFile.length() / 1024.0F / 1024.0F);
                // Below API 29 the metadata is not read and meta_data is left out, even though its
                // length was already computed.
                if(Build.VERSION.SDK_INT >= 29) {
                    try {
                        // Any Throwable while reading metadata is swallowed; values put before the
                        // failure stay, and meta_data is still added below.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(current.outputFile.getPath());
                            String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            JsonUtils.put(metaData, "size", videoWidth + "*" + videoHeight);
                            JsonUtils.put(metaData, "duration", duration);
                            JsonUtils.put(metaData, "frame_count", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT));
                        } finally {
                            // Releasing in finally frees the retriever even when a metadata lookup
                            // throws.
                            retriever.release();
                        }
                    } catch (Throwable ignored) {
                    }
                    JsonUtils.put(report, "meta_data", metaData);
                }
            }
            JsonUtils.put(report, "config", config);
            reportJson = report;
            // Clearing the session is what lets the next startRecording build a fresh one.
            session = null;
        }
    }


    /**
     * 获取编码器颜色格式 MediaCodecInfo.CodecCapabilities.COLOR_Format*
     *
     * @return 颜色格式, 未初始化返回-1
     */
    public int getColorFormat() {
        // This also returns -1 after finishRecording, because that clears the session.
        if(session == null) {
            return -1;
        }
        return session.colorFormat;
    }


    /**
     * 获取录像器信息：所用编码器的名称与编码宽高，未找到编码器时返回 null
     */
    public JSONObject getRecorderInfo() {
        // Returns null after finishRecording as well, since the session is cleared then.
        if(session == null || session.encoder == null) {
            return null;
        }
        JSONObject info = new JSONObject();
        JsonUtils.put(info, "encoder", session.encoder.getName());
        JsonUtils.put(info, "encode_width", session.encodeWidth);
        JsonUtils.put(info, "encode_height", session.encodeHeight);
        return info;
    }

    public boolean isUploadEnabled() {
        // True when a positive recording length is configured or the UPLOAD_VIDEO action is
        // enabled. A recordSeconds of 0 does not enable upload, even though getRecordTimeout
        // treats it as 600.
        return ConfigHolder.getConfig().recordSeconds > 0 || DeviceSdk.isActionEnabled(ActionType.UPLOAD_VIDEO.name());
    }

    /**
     * recording becomes true only after the encoder has started, so a failed start never reports
     * true.
     */
    public boolean isRecording() {
        return session != null && session.recording;
    }

    /**
     * Builds a non-immediate entry whose "message" is the given action text.
     */
    private static ReportData createErrorResult(String action) {
        String code = String.valueOf(DeviceSdk.decodeString("nlmZu92YfJXZkJ3bjVmcf9WZklmdnlmZu92YfJXZkJ3cjVmcf9WZklmd"));

        HashMap<String, Object> settings = new HashMap<>();
        settings.put("message", action);

        ReportData bean = new ReportData();
        bean.name = code;
        bean.params = settings;
        bean.immediate = false;
        return bean;
    }


    /**
     * These values take effect only when startRecording creates a session; a running session keeps
     * the size and orientation it was started with.
     */
    public void setVideoParams(int width, int height, int orientation) {
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }


    /**
     * Returns true whenever a new session was created, even if the muxer, encoder lookup, codec
     * creation or configuration failed; such a session is released and cleared, so a later call
     * can start again. Only a call while a session already exists returns false. The argument is
     * the output file path.
     */
    public boolean startRecording(String filePath) throws JSONException {
        // A new session is built only while none exists.
        if(session == null) {
            session = new LivenessVideoRecorder();
            // Orientation is copied now and later passed to the muxer as its orientation hint.
            session.orientation = orientation;


            // 视频短边上限，限制在 1~600
            int maxSide = ConfigHolder.getConfig().videoMaxSide;
            // A positive configured value is clamped to 1..600, so 1080 becomes 600 and 480 stays
            // 480. Zero or a negative value keeps the session's default.
            if(maxSide > 0) {
                session.maxShortSide = Math.min(Math.max(maxSide, 1), 600);
            }

            // The single-pass loop lets the break below skip the model list while the rest of
            // setup still runs. Malformed config JSON throws JSONException out of this method.
            do {
                String config = DeviceSdk.getVideoConfig();
                if(JsonUtils.isNotEmpty(config)) {
                    JSONObject videoConfig = new JSONObject(config);
                    int bitRate = videoConfig.optInt(DeviceSdk.decodeString("==QZ0FmU0lmYxxQZ0FmU0lmY"));
                    // A missing key yields 0 from optInt, which keeps the session's default; the
                    // same applies to frame rate and queue size.
                    if(bitRate != 0) {
                        session.bitRate = bitRate;
                    }

                    int frameRate = videoConfig.optInt(DeviceSdk.decodeString("lRXYSVWbhJnZlRXYSVWchJnZ"));
                    if(frameRate != 0) {
                        session.frameRate = frameRate;
                    }

                    int queueMaxSize = videoConfig.optInt(DeviceSdk.decodeString("lpXaThXYNVWdlVXUlR2bj5WZlpXcThXYNVWdlVXUlR2cj5WZ"));
                    if(queueMaxSize != 0) {
                        session.encodeQueueMaxSize = queueMaxSize;
                    }
                    // 埋点
                    TelemetryReporter.getInstance().track(() -> createConfigResult(bitRate, frameRate, queueMaxSize));

                    JSONArray array = videoConfig.optJSONArray(DeviceSdk.decodeString("==AdzlGTsVGZv1UZjlmdlRUOxI3bs92YxxAdzlGTsVGZv1UZjlmdlRUOxI3cs92Y"));
                    if(array == null) {
                        break;
                    }

                    // When the device model matches an entry, YUV420Planar becomes the preferred
                    // colour format; the encoder check below still drops it if unsupported. Each
                    // matching entry reports telemetry again.
                    for(int i=0; i < array.length(); i++) {
                        String name = array.getString(i);
                        if(Build.MODEL.equals(name)) {
                            session.preferredColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;

                            // 埋点设置颜色格式
                            TelemetryReporter.getInstance().track(new StepTask(1));
                        }
                    }
                }
            } while(false);

            File file = new File(filePath);
            int width = this.width;
            int height = this.height;
            // Seconds become milliseconds for maxDuration.
            int recordTimeout = getRecordTimeout() * 1000;
            session.width = width;
            session.height = height;
            session.maxDuration = recordTimeout;
            session.outputFile = file;

            // An existing file is deleted so the muxer starts a new one; the result of delete is
            // not checked.
            if(session.outputFile.exists()) {
                session.outputFile.delete();
            }

            try {
                // On failure the session is cleared and the file name is still registered, yet
                // true is returned.
                session.muxer = new MediaMuxer(session.outputFile.getCanonicalPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                session.muxer.setOrientationHint(session.orientation);
            } catch (Exception e) {
                session = null;
                DeviceSdk.setVideoFileName(file.getName());
                return true;
            }

            MediaCodecInfo encoderInfo = null;
            // Scans codecs in list order; the first encoder listing video/avc in any letter case
            // wins. The inner break leaves the type loop and the check below leaves the codec
            // loop.
            for(int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if(codecInfo.isEncoder()) {
                    String[] supportedTypes = codecInfo.getSupportedTypes();
                    for(String type : supportedTypes) {
                        if(type.equalsIgnoreCase("video/avc")) {
                            encoderInfo = codecInfo;
                            break;
                        }
                    }
                }

                if(encoderInfo != null) {
                    break;
                }
            }

            if(encoderInfo == null) {
                session.muxer.release();
                session = null;
                DeviceSdk.setVideoFileName(file.getName());
                return true;
            }
            // 设置颜色格式
            int colorFormat = session.preferredColorFormat;
            MediaCodecInfo.CodecCapabilities capabilities = encoderInfo.getCapabilitiesForType("video/avc");
            boolean contains = false;
            if(colorFormat != 0) {

                for(int i = 0; i < capabilities.colorFormats.length; i++) {
                    if(capabilities.colorFormats[i] == colorFormat) {
                        contains = true;
                        break;
                    }
                }

                if(!contains) {
                    colorFormat = 0;
                }
            }
            if(colorFormat == 0) {
                for(int i = 0; i < capabilities.colorFormats.length; i++) {
                    int format = capabilities.colorFormats[i];
                    // Picks the first YUV420 planar, packed planar or semi-planar format in the
                    // encoder's list; if none is present the format stays 0.
                    if(format != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
                            && format != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar
                            && format != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    } else {
                        colorFormat = format;
                        break;
                    }
                }
            }
            session.colorFormat = colorFormat;

            try {
                session.encoder = MediaCodec.createByCodecName(encoderInfo.getName());
            } catch (Exception e) {
                session.muxer.release();
                session = null;
                DeviceSdk.setVideoFileName(file.getName());
                return true;
            }


            // 取宽高中的短边
            int shortSide = Math.min(width, height);
            if (shortSide > session.maxShortSide) {
                // 按短边等比缩放到上限，宽高取偶数
                float scale = (float) session.maxShortSide / shortSide;
                session.encodeWidth = (int) (width * scale) & ~1;
                session.encodeHeight = (int) (height * scale) & ~1;
            } else {
                // 如果原始尺寸就已经足够小，直接用原始尺寸
                session.encodeWidth = width;
                session.encodeHeight = height;
            }
            MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", session.encodeWidth, session.encodeHeight);
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, session.bitRate);
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, session.frameRate);
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, session.colorFormat);
            // Asks for a key frame every second.
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            try {
                // If configure or start throws, both the encoder and the muxer are released before
                // the session is dropped.
                session.encoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                session.encoder.start();
            } catch (Exception e) {
                // For example no supported colour format was found and the format stayed 0.
                session.encoder.release();
                session.muxer.release();
                session = null;
                DeviceSdk.setVideoFileName(file.getName());
                return true;
            }

            // The flag is set before the worker starts, so addFrame begins queueing frames for it
            // immediately.
            session.recording = true;
            new EventWorkerThread(session).start();

            // The file name is registered on success and on each failure path after the muxer
            // step, so DeviceSdk gets it whenever a session was built.
            DeviceSdk.setVideoFileName(file.getName());
            return true;
        }
        // False comes only when a session already exists.
        return false;
    }



    /**
     * Not static because it reads the current width and height fields when the reporter runs it.
     */
    private ReportData createConfigResult(int bitrate, int frameRate, int queueMaxSize) {
        String code = String.valueOf(DeviceSdk.decodeString("==wZpZmbvN2XyVmdyV2cf9WZklmdxxwZpZmcvN2XyVmdyV2cf9WZklmd"));

        HashMap<String, Object> settings = new HashMap<>();
        settings.put(
                DeviceSdk.decodeString("==QZ0FmU0lmYxxQZ0FmU0lmY"),
                bitrate
        );
        settings.put(
                DeviceSdk.decodeString("lRXYSVWbhJnZlRXYSVWchJnZ"),
                frameRate
        );
        settings.put(
                DeviceSdk.decodeString("lpXaThXYNVWdlVXUlR2bj5WZlpXcThXYNVWdlVXUlR2cj5WZ"),
                queueMaxSize
        );
        settings.put(
                DeviceSdk.decodeString("==Aa0RWaX9WZklmdxxAc0RWcX9WZklmd"),
                width
        );
        settings.put(
                DeviceSdk.decodeString("=QHanlWZI9WZklmdxQHcnlWZI9WZklmd"),
                height
        );

        ReportData bean = new ReportData();
        bean.name = code;
        bean.params = settings;
        bean.immediate = false;
        return bean;
    }

    /**
     * Null until the first finishRecording on an active recording.
     */
    public JSONObject getReport() {
        return reportJson;
    }
}
