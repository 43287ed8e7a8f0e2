package com.obtazo.consolidator.task;

import android.text.TextUtils;
import android.util.Log;

import com.obtazo.consolidator.MainApplication;
import com.obtazo.consolidator.common.AppSpecificFolder;
import com.obtazo.consolidator.common.ITaskStateChanged;
import com.obtazo.consolidator.common.LocalDevice;
import com.obtazo.consolidator.helper.MetaDataHelper;
import com.obtazo.consolidator.helper.MetaDataInfo;
import com.obtazo.consolidator.nativeLayer.CHashHelper;
import com.obtazo.consolidator.nativeLayer.CTaskExecutor;
import com.obtazo.consolidator.nativeLayer.CTaskHandler;
import com.obtazo.consolidator.nativeLayer.CUtility;
import com.obtazo.consolidator.nativeLayer.Interface.ITaskExecutorCallbackListener;
import com.obtazo.consolidator.nativeLayer.model.CEnumObject;
import com.obtazo.consolidator.nativeLayer.model.CFileItem;
import com.obtazo.consolidator.nativeLayer.model.CStatus;
import com.obtazo.consolidator.nativeLayer.model.HttpResult;
import com.obtazo.consolidator.nativeLayer.model.StatusExtension;
import com.obtazo.consolidator.utility.CommonUtility;
import com.obtazo.consolidator.utility.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.log4j.Logger;

/**
 * Singleton that owns the native task handler and answers its callbacks: it walks directories to
 * feed file items into the native executor, sends HTTP requests, hashes files, writes overview
 * pages and passes status changes on to registered listeners. The set of selected media types
 * decides which scanned files are added.
 */
public class TaskManagerHelper {
    /**
     * Created eagerly when the class loads, so initData, which builds and initialises the native
     * handler, runs on first use of the class.
     */
    private static TaskManagerHelper s_inst = new TaskManagerHelper();

    public static TaskManagerHelper getInst() {
        return s_inst;
    }

    /**
     * Upper bound for one read chunk while hashing: 3 * 1024 * 1024 = 3,145,728 bytes.
     */
    private static int MAX_BUFFER = 3 * 1024 * 1024;
    private static Logger Log4j = Logger.getLogger(TaskManagerHelper.class);

    /* fileext data */
    private List<String> listPhotoExtension;
    /**
     * Extension lists are loaded once from the native layer, and getMediaType checks them in a
     * fixed order: video, audio, photo, document, other.
     */
    private List<String> listVideoExtension;
    private List<String> listMusicExtension ;
    private List<String> listDocumentExtension;
    private List<String> listOtherExtension;
    /**
     * Media types whose files a scan adds. It starts with every type except Other and the end
     * marker. Changes go through fileTypeListLock, but checkFileInfo and onScanCallback read the
     * set without taking the lock.
     */
    private Set<CEnumObject.MediaType> selectedFileType;
    /**
     * Set at the start of each scan callback, and true only when audio, video or image is
     * selected; only then does scanAllFiles look for .nomedia markers.
     */
    private boolean scanForMedia = false;
    /**
     * Raised by any add or remove of a type or by fileTypeChanged(), and cleared each time
     * scanAllFiles enters a directory.
     */
    private boolean fileTypeChanged = false;
    /**
     * Bytes added during the current scan for files whose type is not selected but which lie under
     * a selected app-specific folder; onScanCallback resets it to 0.
     */
    private long appSpecificExtraSize = 0L;
    private final Object fileTypeListLock = new Object();

    /**
     * One shared client for onHttpCallback, with 30-second connect, read and write timeouts.
     */
    private final static OkHttpClient mClient = new OkHttpClient().newBuilder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private TaskManagerHelper() {
        initData();
    }

    private void initData()
    {
        listPhotoExtension = CUtility.getMediaExts(CEnumObject.MediaType.Image);
        listVideoExtension = CUtility.getMediaExts(CEnumObject.MediaType.Video);
        listMusicExtension = CUtility.getMediaExts(CEnumObject.MediaType.Audio);
        listDocumentExtension = CUtility.getMediaExts(CEnumObject.MediaType.Document);
        listOtherExtension = CUtility.getMediaExts(CEnumObject.MediaType.Other);

        // callbackListener is already assigned here because instance field initializers run before
        // the constructor body. Passing it lets the native layer call back into the listener
        // below, and init() must follow construction.
        mHandler = new CTaskHandler(CEnumObject.COTType.Andriod_DriveSpan, LocalDevice.getLocalDevice().id, callbackListener);

        mHandler.init();

        selectedFileType = new HashSet<CEnumObject.MediaType>();
        for (CEnumObject.MediaType type : CEnumObject.MediaType.values())
        {
            // Other is left out, so by default files whose extension matches no list, or only the
            // Other list, are skipped unless Other is selected later or they sit under a selected
            // app-specific folder.
            if (type != CEnumObject.MediaType.Other && type != CEnumObject.MediaType.MediaType_end)
                selectedFileType.add(type);
        }
    }

    CTaskHandler mHandler;

    public CTaskHandler getTaskHandler() {
        return mHandler;
    }

    /**
     * Builds a CFileItem for one readable file and offers it to the native executor under lHandle,
     * counting each accepted item in mScannedFileCount. A selected type is added, except that
     * inside a no-media directory only Documents, or any selected type once Other is selected, get
     * through. An unselected type is added only under a selected app-specific folder.
     */
    private void checkFileInfo(File file, long lHandle, boolean inNoMediaDirectory)
    {
        if (file.exists() && file.canRead())
        {
            long size = file.length();
            long lastModified = file.lastModified();
            String filePath = file.getAbsolutePath();
            String fileName = file.getName();
            String ext = "";
            int pos = fileName.lastIndexOf(".");
            // "photo.JPG" gives pos 5 and ext "jpg"; "archive." and "README" leave ext unset, so
            // both map to Other.
            if (pos >= 0 && !fileName.endsWith(".")) {
                ext = fileName.substring(pos+1).toLowerCase();
            }
            CEnumObject.MediaType mediaType = getMediaType(ext);
            CFileItem item = CFileItem.createFileItem("", filePath, lastModified, size, mediaType);

            // special for media as we have media info
            if (mediaType == CEnumObject.MediaType.Audio) {
                MetaDataInfo metaDataInfo = MetaDataHelper.getMetaDataInfoFromDB(filePath);
                if (metaDataInfo != null)
                    item.setMusicInfo(metaDataInfo.getTitle(), metaDataInfo.getAlbum(), metaDataInfo.getArtist(), metaDataInfo.getGenre());
            }

            if (selectedFileType.contains(mediaType)) {
                if (inNoMediaDirectory) {
                    if (selectedFileType.contains(CEnumObject.MediaType.Other) || mediaType == CEnumObject.MediaType.Document) {
                        if (CTaskExecutor.addFileItem(lHandle, item)) {
                            mScannedFileCount++;
                        }
                    }
                }
                else {
                    if (CTaskExecutor.addFileItem(lHandle, item)) {
                        mScannedFileCount++;
                    }
                }
            }
            else {
                if (AppSpecificFolder.getAppSpecifFolders() != null) {
                    for (AppSpecificFolder ff : AppSpecificFolder.getAppSpecifFolders()
                            ) {
                        // This is a substring match on the absolute path. A file matching several
                        // selected folders is offered once per match, and its size is added again
                        // each time the executor accepts it.
                        if (ff.isSelected() && file.getAbsolutePath().contains(ff.getPath())) {
                            if (CTaskExecutor.addFileItem(lHandle, item)) {
                                mScannedFileCount++;
                                appSpecificExtraSize += file.length();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the type list as changed even when the type was already present.
     */
    public void addFileType(CEnumObject.MediaType mt)
    {
        synchronized (fileTypeListLock)
        {
            if (!selectedFileType.add(mt)) {
                Log.e("fileTypeChange", "ERROR: File type " + mt.name() + " already exits");
            }
            fileTypeChanged = true;
        }
    }

    /**
     * Like addFileType: the changed flag is raised even when the type was not in the set.
     */
    public void removeFIleType(CEnumObject.MediaType mt)
    {
        synchronized (fileTypeListLock)
        {
            if (!selectedFileType.remove(mt)) {
                Log.e("fileTypeChange", "ERROR: File type " + mt.name() + " doesn't exit");
            }
            fileTypeChanged = true;
        }
    }

    public boolean isFileTypeSelected(CEnumObject.MediaType mt)
    {
        synchronized (fileTypeListLock)
        {
            return selectedFileType.contains(mt);
        }
    }

    /**
     * Read without the lock, and scanAllFiles clears the flag at the start of each directory it
     * walks.
     */
    public boolean isFileTypeChanged()
    {
        return fileTypeChanged;
    }

    public void fileTypeChanged()
    {
        fileTypeChanged = true;
    }

    public long getAppSpecificExtraSize() {
        return appSpecificExtraSize;
    }

    /**
     * Case-insensitive linear search; a null or empty list yields false.
     */
    private boolean isExist(List<String> listAny, String anyString) {
        boolean isExit = false;
        if (listAny != null && listAny.size() > 0) {
            for (String string : listAny) {
                if (string.equalsIgnoreCase(anyString)) {
                    isExit = true;
                    break;
                }
            }
        }
        return isExit;
    }

    /**
     * If an extension appears in two lists, the first match in this order wins. Anything unmatched
     * also ends up as Other.
     */
    private CEnumObject.MediaType getMediaType(String ext) {
        if (isExist(listVideoExtension, ext))
            return CEnumObject.MediaType.Video;
        else if (isExist(listMusicExtension, ext))
            return CEnumObject.MediaType.Audio;
        else if (isExist(listPhotoExtension, ext))
            return CEnumObject.MediaType.Image;
        else if (isExist(listDocumentExtension, ext))
            return CEnumObject.MediaType.Document;
        else if (isExist(listOtherExtension, ext))
            return CEnumObject.MediaType.Other;
        else
            return CEnumObject.MediaType.Other;
    }

    /**********************************scan consolidator************************/
    private int mScannedFileCount = 0;

    /**
     * Depth-first walk. Once a directory is found to contain .nomedia, incNoMedia stays true for
     * its whole subtree, because the flag is passed down and the check is skipped when it is
     * already set. The check runs only when scanForMedia is true.
     */
    private void scanAllFiles(File directory, long lHandler,boolean incNoMdeia) {
        fileTypeChanged = false;
        boolean incNoMedia = incNoMdeia;
        if (!incNoMdeia && scanForMedia) {
            //check for any No Media newly added
            incNoMedia = checkForNoMedia(directory);
        }
        // listFiles() returns null for an unreadable directory or an I/O error; such a directory,
        // like an empty one, ends this branch.
        File [] listFiles = directory.listFiles();
        if( listFiles == null || listFiles.length <=0 )
            return;

        String strFileName;
        for (File file : listFiles) {
            if(file.canRead()) {
                strFileName = file.getName();
                // Every name starting with a dot is skipped, hidden directories such as
                // ".thumbnails" included, so their contents are never scanned.
                if (strFileName != null && strFileName.indexOf(".") == 0) {
                    continue;
                }

                if (file.isDirectory()) {
                    scanAllFiles(file, lHandler, incNoMedia);
                } else if (file.isFile()) {
                    checkFileInfo(file, lHandler, incNoMedia);
                }
            }
        }
    }

    /**
     * The marker name is compared after lower-casing, so ".NoMedia" also counts.
     */
    private boolean checkForNoMedia(File dir)
    {
        String[] fileList = dir.list();
        // null for a plain file or an unreadable directory, which holds no marker.
        if (fileList == null)
            return false;
        for (String file : fileList) {
            if (file.toLowerCase().equals(".nomedia"))
                return true;
        }
        return false;
    }

    /**
     * Native callbacks for scanning, transfer, hashing, HTTP, writing, logging and status;
     * mHandler receives this object in initData.
     */
    ITaskExecutorCallbackListener callbackListener = new ITaskExecutorCallbackListener() {

        @Override
        public int onScanCallback(final String directory, long lHandler) {
            // Decided once per scan, so selecting or removing a type during a scan does not change
            // whether .nomedia markers are checked in that scan.
            scanForMedia = selectedFileType.contains(CEnumObject.MediaType.Audio)
                        || selectedFileType.contains(CEnumObject.MediaType.Video)
                        || selectedFileType.contains(CEnumObject.MediaType.Image);
            appSpecificExtraSize = 0;

            Log4j.debug("[onScanCallback received] path: " + directory );
            // The count is per scan; an empty or missing directory leaves it at 0 and the callback
            // still returns 0.
            mScannedFileCount = 0;

            if (!TextUtils.isEmpty(directory)) {
                File phoneDir = new File(directory);
                if (phoneDir.exists()) {
                    Log4j.debug("start scan phone directory: " + directory);
                    scanAllFiles(phoneDir, lHandler, false);
                }
            }

            Log4j.debug("[onScanCallback end] scanned file count: " + mScannedFileCount);
            return 0;
        }

        @Override
        public HttpResult onUploadCallback(String url, String header, String localPath, long offset, long length) {
            Log4j.debug(String.format(Locale.US,"[onUploadCallback received] url = %s, srcPath - %s, offset = %d, length = %d",
                    url, localPath, offset, length));
            // Uploading is handed to CallbackHandler.upload with a null first argument and the
            // native byte range, offset and length, unchanged.
            HttpResult httpResult = CallbackHandler.upload(null, url, header, localPath, offset, length);
            Log4j.debug("[onUploadCallback end] httpResult: " + httpResult.toString());
            return httpResult;
        }

        @Override
        public HttpResult onDownloadCallback(String url, String header, String localPath, long offset, long length) {
            HttpResult httpResult = new HttpResult();
            httpResult.HttpStatusCode = 200;

            return httpResult;
        }

        @Override
        public int onCopyCallback(String srcPath, String destPath, long size) {
            return 0;
        }

        @Override
        public int onLinkCallback(String linkPath, String destPath, long size) {
            return 0;
        }

        // Hashes the file at srcPath with the hash type the native code asks for, and returns the
        // hash as the response body.
        @Override
        public HttpResult onHashCallback(String srcPath, int hashType) {
            HttpResult httpResult = new HttpResult();
            // Stays 400 when a block throws. Missing file gives 404, and any file read through
            // gives 200.
            httpResult.HttpStatusCode = 400;

            try {
                File file = new File(srcPath);
                if (file.exists())
                {
                    CHashHelper hashHelper = new CHashHelper(CEnumObject.HashType.from(hashType));
                    hashHelper.init();
                    try
                    {
                        long length = file.length();
                        FileInputStream fis = new FileInputStream(file);
                        int bufferSize;
                        // When available() reports the remaining bytes, a 7 MiB file is read as
                        // chunks of 3, 3 and 1 MiB, and offset reaches length after the third.
                        for (int offset = 0; offset < length; offset += bufferSize)
                        {
                            bufferSize = Math.min(fis.available(), MAX_BUFFER);
                            byte[] byteBuffer = new byte[bufferSize];
                            fis.read(byteBuffer);
                            // A false put ends the loop early, but the hash taken so far is still
                            // returned with 200. A read that throws returns the 400 instead.
                            if (!hashHelper.put(byteBuffer, bufferSize))
                                break;
                        }
                        fis.close();

                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // The helper is uninitialised on this failure path and again after getHash
                        // on success, so it is released either way.
                        hashHelper.uninit();
                        return httpResult;
                    }

                    httpResult.HttpStatusCode = 200;
                    httpResult.ResponseBody = hashHelper.getHash();

                    hashHelper.uninit();
                }
                else {
                    httpResult.HttpStatusCode = 404;    // file not found
                }
            } catch (Exception e) {
                Log4j.debug("Exception on onHashCallback: " + e.getMessage());
            }

            return httpResult;
        }

        @Override
        public HttpResult onHttpCallback(String url, int method /* GET=0,POST=1,PUT=2,DELETE=3 */, String header, String body) {
            Log4j.debug("[onHttpCallback received] url = " + url + "; iMethod = " + method
                    + ";body = " + body);

            HttpResult httpResult = new HttpResult();
            httpResult.HttpStatusCode = 400;

            try {
                // The header string is parsed into a map first, and each entry becomes one okhttp
                // header.
                Map<String, String> headers = CommonUtility.getHeaders(header);
                Headers.Builder builder = new Headers.Builder();
                if (!headers.isEmpty()) {
                    Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> header_item = iterator.next();
                        builder.add(header_item.getKey(), header_item.getValue());
                    }
                }

                // The content type comes from the headers, or defaults to JSON in UTF-8. The body
                // is built for every method but attached only for POST, PUT and DELETE.
                RequestBody requestBody = RequestBody.create(
                                            MediaType.parse(headers.containsKey("Content-Type") ? headers.get("Content-Type") : "application/json; charset=utf-8"),
                                            body);

                Request.Builder requestBuilder = null;
                switch (method) {
                    case 0:  //GET
                        requestBuilder = new Request.Builder().headers(builder.build()).url(url).get();
                        break;
                    case 1:  // POST
                        requestBuilder = new Request.Builder().headers(builder.build()).url(url).post(requestBody);
                        break;
                    case 2: // PUT
                        requestBuilder = new Request.Builder().headers(builder.build()).url(url).put(requestBody);
                        break;
                    case 3: // DELETE
                        requestBuilder = new Request.Builder().headers(builder.build()).url(url).delete(requestBody);
                        break;
                }

                if (requestBuilder == null) {
                    Log4j.debug("requestBuilder == null; httpresult: " + httpResult.toString());
                    return httpResult; // return 400
                }

                Request request = requestBuilder.build();
                // Blocks the calling thread until the response arrives or a 30-second timeout ends
                // in the exception branch.
                Response response = mClient.newCall(request).execute();

                HttpResult newResult = new HttpResult();
                newResult.HttpStatusCode = response.code();
                // The body is read fully into a string before the response is closed, so no stream
                // outlives this call.
                newResult.ResponseBody = response.body().string();
                response.close();

                Log4j.debug("[onHttpCallback end] HttpResult: " + newResult.toString());
                httpResult = newResult;
            } catch (Exception e) {
                // -1 separates a transport failure from any real HTTP status code.
                httpResult.HttpStatusCode = -1;
                httpResult.ResponseBody = e.getMessage();

                Log4j.debug("Exception on onHttpCallback: url: " + url + "; iMethod = " + method
                        + "; body: " + body);
                Log4j.debug("Exception on onHttpCallback: Message = " + e.getMessage());
                Log4j.debug("[onHttpCallback end] HttpResult: " + httpResult.toString());
            }

            return httpResult;
        }

        @Override
        public HttpResult onWriteCallback(String path, String context) {
            HttpResult httpResult = new HttpResult();
            int res = -1;
            // overview page callback
            if (path.startsWith(CUtility.getOverviewTemp())) {
                String newPath = path.replace(CUtility.getOverviewTemp(),
                        FileUtility.getSortedViewFolder(MainApplication.getInstance().getApplicationContext()).getPath());
                if (path.endsWith(CUtility.getOverviewPage()) && context.isEmpty()){
                    // copy default html page from assets
                    boolean copyResult = FileUtility.copyFileFromAssets(MainApplication.getInstance().getApplicationContext(), "overview.html", newPath);
                    res = copyResult ? 0 : -1;
                }
                else {
                    File file = FileUtility.createNewFile(newPath);
                    if (file != null) {
                        res = FileUtility.writeToFile(context, file.getPath()) ? 0 : -1;
                    }
                }
                // The rewritten path is returned even when the copy or write failed, alongside a
                // 400 status.
                httpResult.ResponseBody = newPath;
            }

            // res is 0 only after a successful copy or write, giving 200; every other case gives
            // 400.
            httpResult.HttpStatusCode = res == 0 ? 200 : 400;
            return httpResult;
        }

        @Override
        public void onLogCallback(String msg) {
            Log4j.debug("[onLogCallback] ->【" + msg + "】");
        }

        @Override
        public void onStatusCallback(CStatus status, StatusExtension ext) {
            // Status changes reach listeners on whatever thread delivers this callback, because
            // notifyStateChanged runs them inline.
            notifyStateChanged(status, ext);
        }
    };

    /*******************state************************/
    private List<ITaskStateChanged> listStateChangeListener = new ArrayList<>();

    /**
     * Duplicates, as judged by equals, are ignored, so a listener is notified at most once per
     * status.
     */
    public void addStateChangeListener(ITaskStateChanged listener) {
        if (listStateChangeListener != null && !listStateChangeListener.contains(listener)) {
            listStateChangeListener.add(listener);
        }
    }
    public void removeStateChangeListener(ITaskStateChanged listener){
        if (listStateChangeListener != null && listStateChangeListener.contains(listener)) {
            listStateChangeListener.remove(listener);
        }
    }

    /**
     * Listeners are called in registration order through a for-each loop, so a listener must not
     * add or remove listeners from inside driveStateChanged.
     */
    private void notifyStateChanged(CStatus status, StatusExtension ext) {
        if (listStateChangeListener != null) {
            for (ITaskStateChanged i : listStateChangeListener) {
                i.driveStateChanged(status, ext);
            }
        }
    }

    /**
     * The same instance that mHandler was built with, so outside callers invoking it share the
     * scan counters and type selection.
     */
    public ITaskExecutorCallbackListener getCallbackListener() {
        return callbackListener;
    }
}
