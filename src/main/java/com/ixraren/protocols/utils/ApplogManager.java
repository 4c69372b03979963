/*
 * Buffers log lines per file name in memory and appends them to files on background threads. After
 * init has set the base information line and the directories, invokeMethod turns an action code
 * into a timestamped line, and writeString hands it to a fixed pool as a WriteTask. doFileTask
 * adds the line to that file's queue, which starts with the base information line when first
 * created. When the queue reaches its threshold and no writer is marked for the file in
 * writingFileList, a FileFlushTask thread appends a snapshot of the queue, removes those lines,
 * clears the mark and trims the oldest lines past MAX_SIZE. flush forces this write for every
 * non-empty queue.
 */
package com.ixraren.protocols.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixraren.protocols.DataConfig;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 日志控制类
 * 负责主要的打印行为
 */
public class ApplogManager {
    public static final String TAG = "AppLogMgr";
    /**
     * Size limit in bytes, 4 × 1024 × 1024 = 4,194,304; a write that leaves the file longer than
     * this triggers truncateFile down to about this size.
     */
    public static final int MAX_SIZE = 4 * 1024 * 1024;
    /**
     * Created by the private init, so it is null before init runs; getTimeTag depends on it.
     */
    public SimpleDateFormat format;
    /**
     * Ten threads shared by every caller, so WriteTasks for the same file can run at the same
     * time; doFileTask copes with this through the concurrent queue map and the lock on
     * writingFileList.
     */
    public static ExecutorService logThreadPool = Executors.newFixedThreadPool(10);

    /**
     * a file corresponding one ConcurrentLinkedQueue<String> chain
     */
    public ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> listDataToWrite = new ConcurrentHashMap<String, ConcurrentLinkedQueue<String>>();

    /**
     * Created lazily by getInstance.
     */
    public static ApplogManager instance;
    /**
     * Set only at the end of the private init; invokeMethod drops every action while it is false.
     */
    public boolean inited;
    public boolean init;
    /**
     * A file name is present from the moment doFileTask decides to start a writer until that
     * FileFlushTask finishes. Because the check and the put happen under this table's lock, only
     * one writer thread is started per file name while the mark stays.
     */
    public volatile Hashtable<String, Boolean/*present while the file is being written*/> writingFileList = new Hashtable<String, Boolean>();
    /**
     * Set by init either from the given directory or from getDirPath; the three directories below
     * are derived from it.
     */
    public String APP_BASE_DIR;
    public String APP_LOG_DIR;
    public String APP_CARSH_DIR;
    public String APP_PLAYER_DIR;
    /**
     * Static and set by init; it is the first entry of every new queue and is rewritten at the
     * start of a file after truncation. ConcurrentLinkedQueue rejects null, so it must be set
     * before any line is queued.
     */
    public static String baseInfo;

    /**
     * Runs on its own thread. For each file whose queue is not empty it queues a marker line with
     * threshold 0, so a write starts at once unless a writer already holds that file.
     */
    public void flush() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (null != listDataToWrite && listDataToWrite.size() > 0) {
                    LogUtils.d("PLAYER--", " flush all logs with tid:" + Thread.currentThread().getId());
                    Log.d(TAG, " flush all logs with tid:" + Thread.currentThread().getId());
                    Iterator<String> it = listDataToWrite.keySet().iterator();
                    while (it.hasNext()) {
                        String fileName = it.next();
                        if (listDataToWrite.get(fileName).size() > 0) {
                            Log.d(TAG, " flush file:" + fileName);
                            // The directory is chosen by name: only "crash.txt" maps to the crash
                            // directory, matching invokeCrash; every other file is taken to live
                            // in the player directory.
                            doFileTask("-------flush-----------------", "crash.txt".equals(fileName) ? APP_CARSH_DIR : APP_PLAYER_DIR, fileName, 0);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Carries one line from writeString to doFileTask so that queueing and file creation run on a
     * pool thread, not on the caller's thread.
     */
    public class WriteTask implements Runnable {
        public String content, dir, fileName;
        /**
         * Minimum queue length, counting the base information line, before a write may start.
         */
        public int threshold;

        public WriteTask(String content, String dir, String fileName, int threshold) {
            this.content = content;
            this.dir = dir;
            this.fileName = fileName;
            this.threshold = threshold;
        }

        @Override
        public void run() {
            doFileTask(content, dir, fileName, threshold);
        }
    }

    /**
     * check if need to do the FIO
     */
    private void doFileTask(String content, String dir, String fileName, int threshold) {
        // When two threads race on a new file name, putIfAbsent keeps the first queue stored. The
        // losing queue is discarded, and the next line reads the map again, so content always
        // lands in the stored queue.
        if (null == listDataToWrite.get(fileName)) {
            ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<String>();
            //make sure the base infomation logged firstly
            queue.add(baseInfo);
            listDataToWrite.putIfAbsent(fileName, queue);
        }
        listDataToWrite.get(fileName).add(content);
        //if is not in writing status
        //add content to buffer
        //open a thread to write buffer to file when the buffer size enough
        boolean startWrite;
        synchronized (writingFileList) {
            // A write starts only if no writer is marked and the queue is long enough. For
            // example, with a threshold of 5, a new file's first write starts once the queue holds
            // the base information line plus four lines; with threshold 0 from flush, any queue
            // qualifies.
            startWrite = null == writingFileList.get(fileName) && listDataToWrite.get(fileName).size() >= threshold;
            if (startWrite) {
                // Marked while still holding the lock so that a concurrent caller sees the mark
                // and does not start a second writer.
                writingFileList.put(fileName, true);
            }
        }
        if (startWrite) {
            Log.d(TAG, fileName + " is not in writing,going to write");
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File f = new File(dir, fileName);
            if (!f.exists()) {
                try {
                    f.createNewFile();
                    // Passing false as the second argument gives read and write permission to
                    // everyone, not only the owner.
                    f.setReadable(true, false);
                    f.setWritable(true, false);
                } catch (IOException e) {
                    // Clearing the mark means no writer starts; the queued lines stay and are
                    // written by a later call once the file can be created.
                    Log.e(TAG, "----create logfile Exception " + fileName);
                    //maybe not exist this file
                    writingFileList.remove(fileName);
                }
            }
            //open a thread to deal with the FIO
            if (writingFileList.get(fileName) != null) {
                // Each write gets a new thread rather than a pool thread; the writer clears the
                // mark when done, which lets the next doFileTask start another.
                new Thread(new FileFlushTask(f, listDataToWrite, writingFileList)).start();
            }
        }
    }

    /**
     * writes the buffered lines of a file in the background
     * and shrinks the file when its length exceeds MAX_SIZE
     */
    public static class FileFlushTask implements Runnable {
        /**
         * Each task receives its own File object from doFileTask, so the lock taken on it in run
         * only excludes callers holding this same object. Exclusion between writers of the same
         * file comes from the writingFiles mark.
         */
        public File file;
        public Hashtable<String, Boolean> writingFiles;
        /**
         * Shared with the manager and keyed by file.getName(), which equals the fileName that
         * doFileTask used.
         */
        public ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> dataToWrite;

        public FileFlushTask(File file, ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> data, Hashtable<String, Boolean> writingFiles) {
            this.file = file;
            this.dataToWrite = data;
            this.writingFiles = writingFiles;
        }

        @Override
        public void run() {

            synchronized (file) {
                Log.d(TAG, file.getName() + " is going to FIO with thread id:" + Thread.currentThread().getId());
                // Nothing to write, so the mark is only released, which lets the next doFileTask
                // start a writer.
                if (dataToWrite.get(file.getName()).isEmpty()) {
                    try {
                        if (dataToWrite.get(file.getName()).isEmpty()) {
                            writingFiles.remove(file.getName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Exception:" + e.toString());
                        writingFiles.remove(file.getName());
                    }
                    return;
                }
                FileWriter fw = null;
                BufferedWriter bw = null;
                // Snapshot of the queue length. Only these entries are written and later polled,
                // so lines added during the write stay queued for the next writer. Since only the
                // marked writer removes entries, the first count entries are exactly those
                // written.
                int count = dataToWrite.get(file.getName()).size();
                try {
                    Log.d(TAG, file.getName() + "  FIO start with thread id:" + Thread.currentThread().getId());
                    // Opened in append mode, so earlier content is kept.
                    fw = new FileWriter(file, true);
                    bw = new BufferedWriter(fw);
                    //log buffered content into file with BufferedWriter
                    Iterator<String> queued = dataToWrite.get(file.getName()).iterator();
                    for (int i = 0; i < count && queued.hasNext(); i++) {
                        String data = queued.next();
                        // A line separator comes before each entry rather than after it, so an
                        // entry never shares a line with what the file already ended with.
                        bw.newLine();
                        bw.write(data);
                    }
                    bw.flush();
                    // Checked after the flush so that the length includes this batch.
                    if (file.length() > MAX_SIZE) {
                        Log.d(TAG, file.getName() + "  file length > MAX_SIZE,do file shrink action " + Thread.currentThread().getId());
                        truncateFile(file, MAX_SIZE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception:" + e.toString());
                } finally {
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (fw != null) {
                        try {
                            fw.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // These run even when writing failed, so the lines taken for this batch are
                    // dropped and the file can be written again.
                    for (int i = 0; i < count; i++) {
                        dataToWrite.get(file.getName()).poll();
                    }
                    writingFiles.remove(file.getName());
                    Log.d(TAG, file.getName() + " FIO finished with tid" + Thread.currentThread().getId());

                    // The monitor was taken on the object read when the block was entered, so
                    // clearing the field does not affect releasing the lock.
                    file = null;
                }
            }
        }

        /*
         * drop the oldest lines so that about targetSize bytes remain,
         * and then write this file's BaseInfomation at the start
         */
        private void truncateFile(File file, long targetSize) throws IOException {
            // Any IOException from here reaches run, which logs it and still drops the batch and
            // clears the mark in its finally block.
            String content = "";
            RandomAccessFile writeOperator =null;
            try {
                long dataStartPoint = 0;
                long writeOffset = 0;
                writeOperator = new RandomAccessFile(file, "rw");
                // Head is the base information line plus the platform line separator in the
                // default charset. Its bytes are reserved at the start of the file, which is why
                // copying begins writing at head.length.
                byte[] head = (baseInfo + System.getProperty("line.separator")).getBytes();
                writeOffset = writeOperator.getFilePointer() + head.length;
                // Only whole lines are skipped: the cut lands on the first line end at or past
                // diff plus the length of the base information line. For example, a 4,194,404
                // byte file gives diff 100; if lines end at 60 and 130 and the base information
                // line is shorter than 30 bytes, copying starts at 130 and 4,194,274 bytes are kept.
                long diff = file.length() - targetSize;
                // Reads from offset 0 line by line. If no line end lies between the cut point and
                // the end of the file, the pointer reaches the end, nothing is copied, and the
                // file is left holding only the head.
                while (null != (content = writeOperator.readLine())) {
                    dataStartPoint = writeOperator.getFilePointer();
                    if (dataStartPoint >= diff + head.length) {
                        break;
                    }
                }

                final byte[] BUF = new byte[1024];
                int tmpLen = 0;
                // Moves the kept bytes forward in 1024-byte chunks. The write offset always stays
                // behind the read position, because the cut lies at or past head.length plus a
                // positive diff, so no byte is overwritten before it is read.
                while (-1 != (tmpLen = writeOperator.read(BUF))) {
                    writeOperator.seek(writeOffset);
                    writeOperator.write(BUF, 0, tmpLen);
                    dataStartPoint = dataStartPoint + tmpLen;
                    writeOffset = writeOffset + tmpLen;
                    writeOperator.seek(dataStartPoint);
                }
                // Cuts off the stale tail left after the move; the new length is head.length plus
                // the number of bytes kept.
                writeOperator.setLength(writeOffset);
                // The first head.length bytes still hold old content, and this write replaces them
                // with the base information line.
                writeOperator.seek(0);
                //then write file's base infomation
                writeOperator.write(head);
            } catch (IOException e) {
                throw e;
            } finally {
                try {
                    if (null != writeOperator) {
                        writeOperator.close();
                    }
                } catch (IOException e) {
                    throw e;
                }
            }
        }
    }

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static ApplogManager getInstance() {
        if (instance == null) {
            synchronized (ApplogManager.class) {
                if (instance == null) {
                    instance = new ApplogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before invokeMethod does anything. It stores the base information line, resolves
     * the base directory (an empty baseDir falls back to getDirPath), and then derives the other
     * directories. With base "/x" and not rooted, these are "/x/log", "/x/log/crash" and
     * "/x/log/player"; when rooted, all three equal "/x".
     */
    public void init(String baseDir, boolean isRooted, boolean replaceOld, Context context, boolean shouldUsePath0, String info) {

        init = true;
        baseInfo = info;
        mIsLogPathRooted = isRooted;

        if (TextUtils.isEmpty(baseDir)) {
            APP_BASE_DIR = getDirPath(context, shouldUsePath0);
        } else {
            APP_BASE_DIR = baseDir;
        }

        FileUtil.getInstance().init(context);

        if (mIsLogPathRooted) {
            LogUtils.d("APP--", "app base dir:" + APP_BASE_DIR);
            APP_LOG_DIR = APP_BASE_DIR;
            LogUtils.d("APP--", "app log dir" + APP_LOG_DIR);
            APP_CARSH_DIR = APP_BASE_DIR;
            LogUtils.d("APP--", "app crash dir" + APP_CARSH_DIR);
            APP_PLAYER_DIR = APP_BASE_DIR;
            LogUtils.d("APP--", "app player dir" + APP_PLAYER_DIR);
        } else {
            LogUtils.d("APP--", "app base dir:" + APP_BASE_DIR);
            APP_LOG_DIR = APP_BASE_DIR + File.separator + "log";
            LogUtils.d("APP--", "app log dir" + APP_LOG_DIR);
            APP_CARSH_DIR = APP_LOG_DIR + File.separator + "crash";
            LogUtils.d("APP--", "app crash dir" + APP_CARSH_DIR);
            APP_PLAYER_DIR = APP_LOG_DIR + File.separator + "player";
            LogUtils.d("APP--", "app player dir" + APP_PLAYER_DIR);
        }
        // Only the player directory is passed, so replaceOld cleans that directory; the crash
        // directory is touched here only when rooted, because it then equals the player directory.
        init(context, APP_PLAYER_DIR, replaceOld);
    }

    private String init(Context context, String logPath, boolean needCleanLog) {
        format = new SimpleDateFormat("MM-dd HH:mm:ss");
        String path = logPath;
        if (path == null || path.isEmpty()) {
            // The cache directory fallback is used only for the cleanup check and the return
            // value; the directory fields are not changed here.
            path = context.getCacheDir().getAbsolutePath();
        }
        File file = new File(path);
        if (file.exists()) {
            //有可能遗留的上次的log,都删除
            if (needCleanLog) {
                FileUtil.deleteFile(file);
            }
        }
        // Set last so that format exists before invokeMethod lets any line through.
        inited = true;
        return path;
    }

    /**
     * get current time tag
     */
    public String getTimeTag() {
        // Produces the time in brackets as "MM-dd HH:mm:ss", followed by one space, in the
        // device's default time zone.
        return String.format("[%s] ", format.format(new Date(System.currentTimeMillis())));
    }


    public static final int ACTION_APPSTART = 1;
    public static final int ACTION_APP_START_OK = 2;
    public static final int ACTION_LOGIN = 3;
    public static final int ACTION_LOGOUT = 4;
    public static final int ACTION_HTTP_REQUEST = 5;
    public static final int ACTION_DOWNLOAD_ERROR = 6;
    public static final int ACTION_PLAYER = 7;
    public static final int ACTION_LOGCAT = 8;
    public static final int ACTION_CRASH = 9;

    public static final String TAG_BASE = "[BASE_INFO]";
    public static final String TAG_START = "[START_INFO]";
    public static final String TAG_PASSPORT = "[PASSPORT_INFO]";
    public static final String TAG_PLAY = "[PLAY_INFO]";
    public static final String TAG_HTTP = "[HTTP_INFO]";
    public static final String TAG_DOWNLOAD = "[DOWNLOAD_INFO]";
    public static final String TAG_CRASH = "[LOGCAT_CRASH]";
    public static final String TAG_LOGCAT = "[LOG]";


    /**
     * When true, the log, crash and player directories are all the base directory itself.
     */
    public boolean mIsLogPathRooted;

    public void invokeMethod(int action, String arg, String arg2/*for log layer*/) {
        if (!inited) {
            return;
        }
        // Action codes without a case, such as 6 and 7, leave the switch without writing anything.
        // arg2 is read only for ACTION_LOGCAT, where it is the level.
        switch (action) {
            case ACTION_APPSTART:
                invokeAppStart();
                break;
            case ACTION_APP_START_OK:
                invokeAppStartEnd();
                break;
            case ACTION_LOGIN:
                invokeLogin();
                break;
            case ACTION_LOGOUT:
                invokeLogout();
                break;
            case ACTION_HTTP_REQUEST:
                invokeHttpRequest(arg);
                break;
            case ACTION_CRASH:
                invokeCrash(arg);
                break;
            case ACTION_LOGCAT:
                invokeLogcat(arg, arg2);
                break;
        }
    }

    private void invokeCrash(String arg) {
        // The file name "crash.txt" must stay in step with flush, which uses it to pick the crash
        // directory.
        writeString(getTimeTag() + TAG_CRASH + arg, APP_CARSH_DIR, "crash.txt");
    }

    private void invokeLogcat(String arg, String level) {
        // A null or empty level drops the line entirely.
        if (!TextUtils.isEmpty(level)) {
            writeString(getTimeTag() + " " + level + " " + TAG_LOGCAT + arg, APP_PLAYER_DIR, "all.txt");
        }
    }

    private void invokeAppStart() {
        writeString(getTimeTag() + TAG_START + "app start", APP_PLAYER_DIR, "app.txt");
    }

    private void invokeAppStartEnd() {
        writeString(getTimeTag() + TAG_START + "app ok", APP_PLAYER_DIR, "app.txt");
    }

    private void invokeLogin() {
    }

    private void invokeLogout() {
        writeString(getTimeTag() + TAG_PASSPORT + "user logout", APP_PLAYER_DIR, "user.txt");
    }

    private void invokeHttpRequest(String arg) {
        writeString(getTimeTag() + TAG_HTTP + arg, APP_PLAYER_DIR, "netrequest.txt");
    }

    private void writeString(String string, String dir, String fileName) {
        // Lines buffer in memory until the file's queue reaches DataConfig.LOG_CACHE_COUNT, unless
        // flush forces a write earlier.
        logThreadPool.execute(new WriteTask(string, dir, fileName, DataConfig.LOG_CACHE_COUNT));
    }


    /**
     * 获得软件可用的存储目录
     * 在可用存储路径后追加包名的最后一段作为子目录；包名中没有 "." 时直接使用可用存储路径
     *
     * @param isPermitToUseSDCard 是否允许存到SD卡上
     * @return 软件可用的存储路径
     */
    public static String getDirPath(Context context, boolean isPermitToUseSDCard) {
        // Only the segment after the last dot is used. For example, the package "a.b.demo" gives
        // the storage path plus "/demo".
        String packageStr = context.getPackageName();
        int ll = packageStr.lastIndexOf(".");
        if (ll >= 0) {
            packageStr = packageStr.substring(ll + 1);
            LogUtils.w("APP--", "==init app dir path with packagename:" + packageStr);
            if (packageStr != null) {
                return FileUtil.getAvailableStroagePath(context, isPermitToUseSDCard) + File.separator + packageStr;
            }
        }
        return FileUtil.getAvailableStroagePath(context, isPermitToUseSDCard);
    }

    /**
     * Closes quietly: null is skipped and any exception on close is ignored.
     */
    private void closeStream(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        }
    }

}
