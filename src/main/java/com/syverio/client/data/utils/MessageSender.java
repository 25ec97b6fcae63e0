/*
 * Collects JSON analytics events from any thread, stamps each with an id, time, token, session and
 * sequence number, and queues them in memory for one send thread. That thread appends queued
 * events to a private cache file as JSON lines and, after 50 events or once six seconds have
 * passed since the last flush, reads the file back, wraps its lines under a device and app header
 * and hands the batch to a one-thread upload pool. Uploads are encrypted when possible, signed
 * with an HMAC-SHA1 of the body, and posted; payloads that fail or are rejected go to resend files
 * that a second thread retries every 200 seconds. Messages passed to send only sit in memory until
 * startHeartbeat has started the threads, and the lifecycle calls drive heartbeat messages while a
 * role is in the game.
 */
package com.syverio.client.data.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.sdk.util.HmacUtils;

import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.utils.MD5Util;
import com.syverio.client.data.XGDataAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose run method is the body of the send thread; every static entry point acts on the
 * shared instance.
 */
public class MessageSender implements Runnable {
    /**
     * data sender debug switch.
     * If true, data sender will be print the debug log.
     */
    private static boolean debug = false;

    /**
     * When true, sendMsgEncrypted tries to encrypt each payload and falls back to the plain bytes
     * if encryption returns null; nothing in this class changes it.
     */
    private static boolean isEncrypt = true;

    /**
     * startHeartbeat sorts leftover files in cacheDir by these two prefixes: resend_ files go back
     * on resendQueue, a msg_ file becomes currentCacheFile again.
     */
    private static final String RESEND_FILE_PREFIX = "resend_";

    private static final String MSG_CACHE_PREFIX = "msg_";

    private static final String MSG_SEND_THREAD_NAME = "syverio-data-sender";

    private static final String MSG_RESEND_THREAD_NAME = "syverio-data-resender";

    private static final String CACHE_DIR_NAME = "syverio-data";

    private static final int HTTP_TIMEOUT = 30000;

    private static final long SEND_DURATION = 6000;

    /**
     * Built at class load with no threads and no cache directory; startHeartbeat must run before
     * queued messages are written or uploaded.
     */
    public static final MessageSender instance = new MessageSender();

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    private Thread workThread;
    private Thread resendThread;
    /**
     * Unbounded, so offer in send does not block; filled by caller threads and drained only by
     * queue2File on the send thread.
     */
    private LinkedBlockingQueue<JSONObject> queue = new LinkedBlockingQueue<JSONObject>();
    /**
     * Files waiting for retry, fed by startHeartbeat, by saveForResend on the upload thread and by
     * resendAll after a failure, and drained by resendAll.
     */
    private LinkedBlockingQueue<File> resendQueue = new LinkedBlockingQueue<File>();
    private File cacheDir;

    /**
     * File the send thread appends to; null means the next queue2File starts a new msg_ file named
     * with the current time in milliseconds.
     */
    private File currentCacheFile;

    private long lastTime = System.currentTimeMillis();
    private long lastHeartBeatTime = System.currentTimeMillis();
    /**
     * Holds -1 when the app stopped outside the game, otherwise the time of onStop, so onStart can
     * measure the gap.
     */
    private long lastStopTime = -1;
    /**
     * Copied into every message as onlineSessionId; null until onEnterGame, renewed on entering
     * and on resuming after a long stop, and not cleared by logout.
     */
    private String heartbeatSessionId = null;

    private boolean isRunning = false;
    private boolean isStarted = false;
    private boolean isEnterGame = false;

    /**
     * Process-wide counter shared by all messages and heartbeats; the first message gets 1.
     */
    static private AtomicLong seqNo = new AtomicLong();
    private RoleInfo roleInfo = null;
    private ThreadPoolExecutor httpExecutor;
    private String networkType = null;
    /**
     * Stays null until initMessageFilter runs, and while null queue2File writes every message.
     */
    private MessageFilter messageFilter = null;

    /**
     * set the message filter.
     * @param context context.
     * @param strategyUrl strategy server url
     * @param appId app id
     */
    public void initMessageFilter(Context context, String strategyUrl, String appId) {
        messageFilter = new MessageFilter(context, strategyUrl, appId);
    }

    /**
     * send message to syverio data platform.
     * @param msg json message
     */
    static public void send(JSONObject msg) {
        // Attributes are added on the caller's thread, so timestamp and msgSeq follow call order.
        // If putAttributes throws, the offer is skipped and the message is only logged.
        try {
            putAttributes(msg);
            instance.queue.offer(msg);
        } catch (Exception e) {
            XGLog.e("send msg failed", e);
        }
    }

    /**
     * Changes the caller's object in place, overwriting any msgId, timestamp, xgAuthToken,
     * onlineSessionId or msgSeq the caller set; with org.json, putting a null session id removes
     * that key instead of storing null.
     */
    private static void putAttributes(JSONObject object) throws JSONException {
        String msgId = UUID.randomUUID().toString();
        object.put("msgId", msgId);
        // SimpleDateFormat is not thread safe, and app, work and upload threads share this one.
        synchronized (DATE_FORMAT) {
            object.put("timestamp", DATE_FORMAT.format(new Date(System.currentTimeMillis())));
        }
        object.put("xgAuthToken", XGDataConfig.getAuthToken());
        object.put("onlineSessionId", instance.heartbeatSessionId);


        // addAndGet gives unique, increasing numbers even when several threads send at once.
        long seq = seqNo.addAndGet(1);
        object.put("msgSeq", seq);

        if (debug) {
            String debugmsg = "TOSEND SEQNO:"+seq+"msgId:"+msgId+"msgType:"+object.getString("msgType");
            XGLog.d(debugmsg);
        }
    }

    /**
     * Role is written from caller threads and read on the send thread; these accessors lock on the
     * instance.
     */
    public synchronized RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public synchronized void setRoleInfo(RoleInfo val) {
        this.roleInfo = val;
    }

    /**
     * start syverio data sender.
     * @param context context.
     */
    static public void startHeartbeat(final Context context) {
        // The flag keeps a second call from creating another pair of threads and another executor
        // over the same queues.
        if (instance.isStarted) {
            XGLog.w("[DataMonitor] syverio data sender has been started");
            return;
        }

        instance.isStarted = true;

        XGLog.i("start syverio data sender");
        // getDir creates the app-private directory if it does not exist yet.
        instance.cacheDir = context.getDir(CACHE_DIR_NAME, Context.MODE_PRIVATE);

        instance.workThread = new Thread(instance, MSG_SEND_THREAD_NAME);
        // The resend loop sleeps first, so files recovered at start wait 200 seconds before their
        // first retry; any error is logged and the loop goes on.
        instance.resendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // sleep 200 seconds.
                        Util.threadSleep(200000);
                        instance.resendAll();
                    } catch (Throwable e) {
                        XGLog.e("error when resend thread", e);
                    }
                }
            }
        }, MSG_RESEND_THREAD_NAME);

        // At most one upload thread, which ends after 10 idle seconds, with up to 100 waiting
        // uploads. Past that, execute throws RejectedExecutionException, and sendMsgAsync saves the
        // payload for resend.
        instance.httpExecutor = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(100));
        // If several msg_ files exist, the last one in listing order becomes currentCacheFile;
        // listFiles gives no fixed order.
        File[] files = instance.cacheDir.listFiles();
        for (File file : files) {
            if (file.getName().startsWith(RESEND_FILE_PREFIX)) {
                instance.resendQueue.offer(file);
            } else if (file.getName().startsWith(MSG_CACHE_PREFIX)) {
                instance.currentCacheFile = file;
            }
        }

        // Threads start only after leftovers are sorted, so run appends to a recovered msg_ file
        // rather than opening a new one.
        instance.workThread.start();
        instance.resendThread.start();
    }

    /**
     * on enter game event.
     * @param roleInfo role info.
     */
    static public void onEnterGame(RoleInfo roleInfo) {
        // Only the first call after start or after logout takes effect; it stores the role, opens
        // a new session id and sends a heartbeat at once.
        if (instance.isEnterGame) {
            XGLog.w("role has enter the game.");
            return;
        }

        instance.isEnterGame = true;
        instance.setRoleInfo(roleInfo);
        instance.heartbeatSessionId = UUID.randomUUID().toString();
        instance.sendHeartbeat();

    }

    /**
     * mission reach end event.
     * @param roleInfo role info.
     * @param missionId missionId
     * @param missionStatus missionStatus
     * @param missionType missionType
     */
    static public void onMissionSuccess(RoleInfo roleInfo, String missionId,
                                        String missionStatus, String missionType) {
        // Only refreshes the role that later heartbeats carry.
        instance.setRoleInfo(roleInfo);
    }

    /**
     * logout event.
     */
    static public void onLogoutFinish() {
        // A null role makes sendHeartbeat return early, and a false isEnterGame stops the periodic
        // heartbeat in run and lets onEnterGame run again.
        instance.isEnterGame = false;
        instance.setRoleInfo(null);
    }

    /**
     * on start event.
     * @param context context.
     */
    static public void onStart(Context context) {
        // A new session and heartbeat start only while in the game and when no stop was recorded
        // or the stop was more than 30000 ms ago; e.g. onStop at t and onStart at t+20000 keeps
        // the session, at t+45000 opens a new one.
        startHeartbeat(context);
        if (instance.isEnterGame) {
            if (instance.lastStopTime <= 0
                    || (System.currentTimeMillis() - instance.lastStopTime
                    > 30000L)) {
                instance.heartbeatSessionId = UUID.randomUUID().toString();
                instance.sendHeartbeat();
            }
        }
        instance.isRunning = true;
    }

    /**
     * refresh the network type.
     * @param context context.
     */
    static public void refreshNetworkType(Context context) {
        instance.networkType = NetworkUtil.getNetworkTypeName(context);
    }

    /**
     * on stop event.
     */
    static public void onStop() {
        // Storing -1 when not in the game means a later onStart while in the game always opens a
        // new session.
        instance.isRunning = false;
        if (instance.isEnterGame) {
            instance.lastStopTime = System.currentTimeMillis();
        } else {
            instance.lastStopTime = -1;
        }
    }

    /**
     * Loops forever on the send thread: heartbeat check, drain up to 50 messages into the cache
     * file, flush when the running count reaches 50 or six seconds passed since the last flush,
     * then sleep one second. writeCount carries over between passes, so 20 and then 30 messages in
     * two passes flush together as one batch.
     */
    @Override
    public void run() {
        int writeCount = 0;
        while (true) {
            try {
                // A heartbeat goes out every five minutes only while the app is started and a role
                // is in the game; heartbeats sent by onEnterGame and onStart also reset the timer.
                if (System.currentTimeMillis() - lastHeartBeatTime
                        > 300000L
                        && isRunning && isEnterGame) {
                    sendHeartbeat();
                }

                writeCount += queue2File(50);

                // After a full batch the loop skips the sleep, so a backlog of 120 messages goes
                // out as 50 and 50 at once, and the last 20 wait for the timer.
                if (writeCount >= 50) {
                    sendCachedMsg();
                    writeCount = 0;
                    // a full batch was sent, go on without sleeping
                    continue;
                } else if (Math.abs(System.currentTimeMillis() - lastTime) >= SEND_DURATION) {
                    // Math.abs keeps the timer firing if the clock moves backwards. When nothing
                    // was written, lastTime is not reset, so the next message is flushed on the
                    // pass that writes it.
                    if (writeCount > 0) {
                        sendCachedMsg();
                        writeCount = 0;
                    }
                }

            } catch (Throwable e) {
                // Catching Throwable keeps the send thread looping after any error.
                XGLog.e("[DataMonitor] send thread has error", e);
            }

            Util.threadSleep(1000);
        }
    }

    /**
     * write the cache msg to file.
     * @param composeNumber max number of messages to write
     * @return number of messages written
     * @throws IOException if the cache file can't be written
     */
    private int queue2File(int composeNumber) throws IOException {
        // Opens the cache file in append mode on each call, so earlier lines stay, and writes one
        // JSON object per line. FileWriter creates the file on disk even when the queue turns out
        // to be empty.
        int writed = 0;
        FileWriter fileWriter = null;
        try {
            if (currentCacheFile == null) {
                currentCacheFile = new File(cacheDir, MSG_CACHE_PREFIX + System.currentTimeMillis());
            }

            fileWriter = new FileWriter(currentCacheFile, true);
            while (true) {
                JSONObject msg = queue.poll();
                if (msg != null) {
                    try {
                        // continue skips the counter, so excluded messages are dropped without
                        // counting toward composeNumber; if the filter throws, the message is
                        // written anyway.
                        if (messageFilter != null && messageFilter.exclude(msg)) {
                            continue;
                        }
                    } catch (Exception e) {
                        XGLog.e("filter msg failed", e);
                    }
                    // write the msg to cache file.
                    writeMsgToCache(fileWriter, msg);
                    writed = writed + 1;
                    if (writed >= composeNumber) {
                        break;
                    }
                } else {
                    break;
                }
            }
        } finally {
            Util.close(fileWriter);
        }

        return writed;
    }

    /**
     * Flushing after each line puts the message on disk before the next poll, so lines already
     * written survive if the process dies before close.
     */
    private void writeMsgToCache(Writer writer, JSONObject msg) throws IOException {
        writer.write(msg.toString());
        writer.write("\n");
        writer.flush();
    }

    /**
     * lastTime is reset even without a file. Clearing currentCacheFile makes the next queue2File
     * start a new file, since sendMsgBucketFromCache deletes this one.
     */
    private void sendCachedMsg() {
        lastTime = System.currentTimeMillis();
        if (currentCacheFile != null) {
            sendMsgBucketFromCache(currentCacheFile);
            currentCacheFile = null;
        }
    }

    /**
     * resend all the failed message.
     */
    public void resendAll() {
        // Retries queued files in order; on the first exception the file goes to the back of the
        // queue and the pass stops, so later files wait for the next round. A file is deleted only
        // when reloadAndSend returns without throwing.
        while (true) {
            File file = resendQueue.poll();
            if (file == null) {
                break;
            }
            try {
                reloadAndSend(file);
            } catch (Exception e) {
                // if send file to http failed, you can't delete it.
                resendQueue.offer(file);
                break;
            }
            Util.delete(file);
        }
    }

    /**
     * The finally deletes the cache file in every case, whether it was empty, unreadable or handed
     * to the executor; after that the batch exists only in the upload task or in a resend_ file.
     */
    private void sendMsgBucketFromCache(File cacheFile) {
        try {
            List<String> msgList = null;
            try {
                msgList = Util.readLines(cacheFile);
                if (msgList.isEmpty()) {
                    return;
                }
                // build json message.
                JSONObject msg = buildBatchJsonMsg(msgList);
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                sendMsgAsync(msg.toString().getBytes());
            } catch (Exception e) {
                XGLog.e("[DataMonitor] read cached msg from file failed", e);
            }
        } finally {
            boolean isSuccess = Util.delete(cacheFile);
            if (!isSuccess) {
                XGLog.e(String.format(
                        "[DataMonitor] delete cache file failed, file name is %s",
                        cacheFile.getAbsolutePath()));
            }
        }
    }

    /**
     * build the batch json message.
     * @param msgList msg list
     * @return batch message with head and content
     * @throws JSONException if the message can't be built
     */
    public JSONObject buildBatchJsonMsg(List<String> msgList)
            throws JSONException, FileNotFoundException, IOException {
        // Each batch gets a fresh header with a new batchDataId. Lines that fail to parse are
        // logged and left out, so 50 lines with one corrupt line yield 49 entries.
        JSONObject object = new JSONObject();
        JSONObject head = new JSONObject();
        prepareMsgHeader(head);
        object.put("head", head);
        JSONArray msgArray = new JSONArray();
        for (String str : msgList) {
            try {
                JSONObject msg = new JSONObject(str);
                msgArray.put(msg);
                if (debug) {
                    String debugmsg = "SENDED SEQNO:"+msg.getString("msgSeq")+"msgId:"+msg.getString("msgId");
                    XGLog.d(debugmsg);
                }
            } catch (JSONException e) {
                XGLog.e("[DataMonitor] parse json from cache file failed", e);
            }
        }

        object.put("content", msgArray);
        return object;
    }

    /**
     * Both failure paths end in saveForResend: a task rejected because the pool already holds 100
     * waiting uploads, and an exception thrown during the upload itself.
     */
    private void sendMsgAsync(final byte[] content) {
        try {
            httpExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        sendMsgEncrypted(content);
                    } catch (Exception e) {
                        XGLog.e("post statistics data failed", e);
                        saveForResend(content);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            XGLog.e("post statistics data rejected", e);
            saveForResend(content);
        }
    }

    /**
     * With isEncrypt on and a non-null result from encryptNoException, the encrypted bytes are
     * signed and posted with crypto=1; otherwise the plain bytes are signed and posted with
     * crypto=0. The signature covers the exact bytes sent. Null content returns without error, so
     * callers count it as sent.
     */
    private void sendMsgEncrypted(byte[] content) throws Exception {
        if (content == null) {
            return;
        }
        String url;
        if (isEncrypt) {
            byte[] encryptContent = EncryptUtil.encryptNoException(content, getKey());
            if (encryptContent == null) {
                url = getSendDataUrl(content, false);
                sendMsgByHttp(content, url);
            } else {
                url = getSendDataUrl(encryptContent, true);
                sendMsgByHttp(encryptContent, url);
            }
        } else {
            url = getSendDataUrl(content, false);
            sendMsgByHttp(content, url);
        }
    }

    /**
     * The key is the lowercase MD5 hex of the app id followed by a fixed suffix, and it serves
     * both for encryption and for the HMAC signature.
     */
    private String getKey() {
        String key = XGDataConfig.getXGAppId() + "YOUR_BISDK_APP_KEY";
        key = MD5Util.md5(key).toLowerCase();
        return key;
    }

    private void sendMsgByHttp(byte[] content, String url) throws Exception {
        try {
            // Errors are logged and rethrown so the upload task or resendAll keeps the payload.
            String ret = HttpUtil.httpPost(content, url, HTTP_TIMEOUT);
            XGLog.i("[DataMonitor] post statistics data success, ret is " + ret);
        } catch (Exception e) {
            XGLog.e("[DataMonitor] post statistics data failed.", e);
            throw e;
        }
    }

    private File saveForResend(byte[] content) {
        // Stores the unencrypted payload; sendMsgEncrypted encrypts it again on each retry. The
        // file is queued only after a successful write, so on IOException nothing is queued.
        File file = new File(cacheDir, RESEND_FILE_PREFIX + System.currentTimeMillis());
        FileOutputStream ostream = null;
        try {
            ostream = new FileOutputStream(file, false);
            ostream.write(content);
            ostream.flush();

            resendQueue.offer(file);
        } catch (IOException e) {
            XGLog.e("[DataMonitor] writer file failed", e);
        } finally {
            Util.close(ostream);
        }

        return file;
    }

    /**
     * Reads the whole file with a single read call; a short read is logged and nothing is sent,
     * yet the call still returns normally.
     */
    private void reloadAndSend(File file) throws Exception {
        FileInputStream istream = null;
        try {
            istream = new FileInputStream(file);
            byte[] content = new byte[(int)file.length()];
            int readed = istream.read(content);
            if (readed != file.length()) {
                XGLog.e("[DataMonitor] failed to read file, file name is " + file.getAbsolutePath());
            } else {
                sendMsgEncrypted(content);
            }

        } finally {
            Util.close(istream);
        }
    }

    /**
     * Builds a one-message batch directly, bypassing the queue, the cache file and the filter, so
     * a heartbeat goes straight to the upload pool. lastHeartBeatTime is set only after the
     * hand-off; with no role it returns first, and run calls again on its next pass.
     */
    private void sendHeartbeat() {
        try {
            if (roleInfo == null) {
                XGLog.e("roleInfo is null.");
                return;
            }
            JSONObject object = new JSONObject();
            JSONObject head = new JSONObject();
            prepareMsgHeader(head);
            object.put("head", head);
            JSONArray msgArray = new JSONArray();
            JSONObject heartbeat = new JSONObject();
            heartbeat.put("msgType", "device.heartbeat");
            XGDataAgent.putRoleInfo(heartbeat, getRoleInfo());
            putAttributes(heartbeat);
            msgArray.put(heartbeat);

            object.put("content", msgArray);

            if (debug) {
                XGLog.d("MMSG:"+object.toString());
            }

            sendMsgAsync(object.toString().getBytes());
            lastHeartBeatTime = System.currentTimeMillis();
        } catch (Exception e) {
            XGLog.e("[DataMonitor] send heartbeat failed", e);
        }
    }

    /**
     * Keys set before a map loop can't be replaced by that loop, so fixed fields win, xg configs
     * win over persistence configs, and those win over custom attributes. imei, mac, uuid,
     * androidId, serial and xgAdChannelId are put after the first two maps, so they replace
     * same-named entries from them. A null networkType removes the network key.
     */
    private void prepareMsgHeader(JSONObject head) throws JSONException {
        // batchDataId
        String uuid = UUID.randomUUID().toString();
        head.put("batchDataId", uuid);

        // timestamp
        synchronized (DATE_FORMAT) {
            String timestamp = DATE_FORMAT.format(new Date(System.currentTimeMillis()));
            head.put("batchTimestamp", timestamp);
        }

        // datasource
        head.put("datasource", "client");

        // channel
        head.put("channel", XGDataConfig.getChannelId());

        // deviceId
        head.put("deviceId", XGDataEnviroment.getDeviceId());

        // os
        head.put("os", "android");

        // osVersion
        head.put("osVersion", Build.VERSION.RELEASE);

        // deviceBrand
        head.put("deviceBrand", Build.BRAND);

        // deviceModel
        head.put("deviceModel", Build.MODEL);

        // packageName
        head.put("packageName", XGDataEnviroment.getPackageName());

        // appVersion
        head.put("appVersion", XGDataEnviroment.getAppVersion());

        // append versionCode
        head.put("appVersionCode", XGDataEnviroment.getAppVersionCode());

        // appId
        head.put("appId", XGDataConfig.getXGAppId());

        // buildNumber
        head.put("buildNumber", XGDataConfig.getXGBuildNumber());

        // append msgVersion
        head.put("msgVersion", "2.0");

        // append xgVersion
        head.put("xgVersion", getXgVersion());

        // append sdkVersion
        head.put("sdkVersion", XGDataConfig.getValue("sdkVersion"));

        // append deviceScreen
        head.put("deviceScreen",  XGDataEnviroment.getScreenSize());

        // append network
        head.put("network", instance.networkType);

        // append dataVersion
        head.put("xgDataVersion", getXgDataVersion());

        // append TimeZoneId
        head.put("clientTimeZoneId", XGDataEnviroment.getClientTimeZoneId());

        // append clientcountry
        head.put("clientCountry", XGDataEnviroment.getClientCountry());

        // append xg config
        Map<String, String> xgConfigs = XGDataConfig.getXgConfigs();
        // has() keeps the first value for a key; e.g. an xg config named os leaves os as android.
        if (xgConfigs != null) {
            for (Map.Entry<String, String> entry : xgConfigs.entrySet()) {
                if (!head.has(entry.getKey())) {
                    head.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // persistenceConfigs
        Map<String, String> persistenceConfigs = XGDataConfig.getPersistenceConfigs();
        if (persistenceConfigs != null) {
            for (Map.Entry<String, String> entry : persistenceConfigs.entrySet()) {
                if (!head.has(entry.getKey())) {
                    head.put(entry.getKey(), entry.getValue());
                }
            }
        }

        // imei
        head.put("imei", XGDataEnviroment.getImei());

        // mac
        head.put("mac", XGDataEnviroment.getMac());

        // uuid
        head.put("uuid", XGDataEnviroment.getUUID());

        // android id
        head.put("androidId", XGDataEnviroment.getAndroidId());

        // hardware serial
        head.put("serial", XGDataEnviroment.getSerial());

        // add xgAdChannelId
        String xgAdChannelId = XGDataConfig.getXgAdChannelId();
        // TextUtils.isEmpty counts both null and empty as absent, so the key is left out rather
        // than sent blank.
        if (!TextUtils.isEmpty(xgAdChannelId)) {
            head.put("xgAdChannelId", xgAdChannelId);
        }

        // add custom common attributes
        Map<String, String> commonAttributes = XGDataConfig.getCustomCommonAttributes();
        if (commonAttributes != null) {
            for (Map.Entry<String, String> entry : commonAttributes.entrySet()) {
                if (!head.has(entry.getKey())) {
                    head.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Starts from the configured version and replaces it with the static XGVERSION field of IXGSDK
     * when reflection succeeds; on failure the configured value stays.
     */
    private String getXgVersion() {
        String xgversion = XGDataConfig.getXGVersion();
        try {
            xgversion = (String) RefectUtil.getStaticProperty("com.syverio.client.api.IXGSDK",
                    "XGVERSION");
        } catch (Exception e) {
            XGLog.w("Warn when get xgVersion from IXGSDK.");
        }
        return xgversion;
    }

    /**
     * set debug for message sender.
     * @param val debug value
     */
    public static void setDebug(boolean val) {
        debug = val;
    }

    /**
     * Fixed data format version sent in every header as xgDataVersion.
     */
    private Object getXgDataVersion() {
        return "2.1.11";
    }

    /**
     * The sign parameter is the hex HMAC-SHA1 of the body under getKey, giving
     * base/bisdk/batchpush?appId=A&sign=H&crypto=0&platform=android for a plain body. The
     * isEncrypt parameter shadows the static field of the same name.
     */
    public String getSendDataUrl(byte[] content, boolean isEncrypt) throws Exception {
        String sign = HmacUtils.toHexString(HmacUtils.hmacSha1(content, getKey())).toString();
        String url = XGDataConfig.getXGDataUrl() + "/bisdk/batchpush" + "?appId="
                + XGDataConfig.getXGAppId() + "&sign=" + sign;
        if (isEncrypt) {
            url = url + "&crypto=1&platform=android";
        } else {
            url = url + "&crypto=0&platform=android";
        }
        return url;
    }
}
