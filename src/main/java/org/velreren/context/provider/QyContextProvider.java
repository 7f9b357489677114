/*
 * Exposes context values (identifier strings under common/, the area mode, the back popup info and
 * SharedPreferences entries) through a content provider whose authority is the package name plus
 * ".qycontext". It also offers static client helpers that read these values back, possibly from
 * another process. Clients call obtain or obtainSp, which register the shared static UriMatcher,
 * build a URI, take a permit from a shared semaphore and query the resolver. The provider's query
 * routes by match code to a builder that packs the value into a one-row MatrixCursor, and the
 * client unpacks that row by the same column names. The area mode can also be fetched through
 * call, and update on the appstatus path forwards ContentValues to the app status monitor.
 */
package org.velreren.context.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.context.QyContext;
import org.velreren.context.back.BackPopLayerManager;
import org.velreren.context.back.BackPopupInfo;
import org.velreren.context.error.ErrorHandler;
import org.velreren.context.mode.AreaMode;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.monitor.AppStatusMonitor;

/**
 * 获取上下文基本信息ContentProvider
 */
public class QyContextProvider extends ContentProvider {

    private static final String TAG = "QyContextProvider";

    /**
     * Paths under common/ that match code 1; getCommonCursor compares the URI path, with its
     * leading slash removed, to these exact strings, and the last segment becomes the single
     * column name.
     */
    public static final String QIYI_ID_KEY = "common/qyid";
    public static final String QIYI_IDV2_KEY = "common/qyidv2";
    public static final String AQIYI_ID_KEY = "common/aqyid";
    public static final String IDFV_KEY = "common/idfv";
    public static final String SID_KEY = "common/sid";
    public static final String OPEN_UDID_KEY = "common/openudid";
    /**
     * 获取地区码uri参数键
     */
    public static final String AREA_MODE_KEY = "areamode";
    /**
     * 获取应用前后台切换状态uri参数键
     */
    public static final String APP_STATUS = "appstatus";
    public static final String BACKPOP_INFO = "backpop_info";
    /**
     * Method name used both by the client's call in obtain and by the provider's call override, so
     * both sides must use the same string.
     */
    private static final String GET_AREAMODE = "GetAreaMode";
    /**
     * Bundle key under which call stores the AreaMode parcelable and obtain reads it back.
     */
    private static final String RESULT_KEY = "result";
    /**
     * Static and per process, so it is filled by onCreate in the provider process and by obtain or
     * obtainSp in any client process; until registerURI runs, every match returns NO_MATCH.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * 最多允许10个请求同时使用qycontext ContentProvider
     */
    private static final Semaphore sSemaphore = new Semaphore(10);
    /**
     * Column order of the SharedPreferences row; getSpCursor adds values by position in this
     * order, and obtainSp reads only the value column at index 3.
     */
    private static final String[] SP_DATA_COLUMN = {"spName", "key", "type", "value"};
    /**
     * Column list shared by both sides of the back popup row; the pre-19 branch of
     * getBackpopInfoCursor adds values by position, so its order must follow this array, while
     * cursor2BackPopupInfo reads by these names.
     */
    private static final String[] BACKPOP_INFO_COLUMN
            = {"sourceId", "f_sid", "pkgName", "action", "content", "showClose", "showSlideClose", "displayPage", "offsetX", "offsetY"};
    /**
     * Volatile so readers see the flag once it is set; registerURI itself is synchronized, so two
     * threads cannot both add the patterns.
     */
    private static volatile boolean sIsRegistered = false;

    /**
     * 注册支持的URI
     * @param context
     */
    private synchronized static void registerURI(@Nullable Context context){
        // Only the first call in a process registers the patterns; later calls from obtain,
        // obtainSp or onCreate just log.
        if(!sIsRegistered){
            // A null context falls back to a fixed package name, so the authority then may differ
            // from the one buildUri produces for a real context.
            String pkg = (context != null ? context.getPackageName() : "com.qiyi.video");
            String authority = pkg + ".qycontext";
            // Match codes: 1 for one segment under common, 2 for area mode, 3 for
            // sharedPreferences/spName/key as built by buildSpUri, 4 for the longer forms that
            // obtainSp sends with type and default appended, 5 for app status updates, and 6 for
            // back popup info.
            sUriMatcher.addURI(authority, "common/*", 1);
            sUriMatcher.addURI(authority, AREA_MODE_KEY, 2);
            sUriMatcher.addURI(authority, "sharedPreferences/*/*", 3);
            sUriMatcher.addURI(authority, "sharedPreferences/*/*/*/*", 4);
            // The pattern with three wildcards also maps to 4. With an empty String default,
            // obtainSp leaves a trailing slash, and Uri path segments drop that empty piece, so
            // .../spName/key/string/ matches here while getSpCursor still splits out five fields.
            sUriMatcher.addURI(authority, "sharedPreferences/*/*/*", 4);

            sUriMatcher.addURI(authority, APP_STATUS, 5);

            sUriMatcher.addURI(authority, BACKPOP_INFO, 6);
            sIsRegistered = true;
        }else{
            DebugLog.v(TAG, "default URL already registered");
        }
    }

    /**
     * build Uri, QyContextProvider提供的basic uri为content://【packageName】.qycontext/【path】<p>
     * QyContext URI 用法参考以下Uri定义<p>
     * 1. baseUri = buildUri(context, QyContextProvider.QIYI_ID_KEY) 定义获取qiyiId Uri<p>
     * 2. baseUri = buildUri(context, QyContextProvider.AREA_MODE_KEY) 定义获取area mode信息Uri<p>
     * <p>
     * @param context 上下文
     * @param path qycontext下子uri path
     * @return path对应的qycontext uri
     */
    public static Uri buildUri(@NonNull Context context, String path){
        return Uri.parse("content://" + context.getPackageName() + ".qycontext/" + path);
    }

    /**
     * 跨进程获取数据
     * @param context 上下文
     * @param path uri path
     * @param <T> 返回值类型
     * @return path对应的数据, 可能是String, AreaMode或BackPopupInfo
     */
    public static <T> T obtain(@NonNull Context context, String path){
        // Registers in the calling process as well, because the switch below matches against this
        // process's static matcher.
        registerURI(context);
        Uri uri = buildUri(context, path);
        Cursor cursor = null;
        T t = null;
        boolean acquired = false;
        try{
            // Blocks while ten obtain or obtainSp calls in this process hold permits; acquired
            // records success so that finally releases only a permit actually taken.
            sSemaphore.acquire();
            acquired = true;
            ContentResolver contentResolver = context.getContentResolver();
            // Codes 3, 4 and 5 fall to default and return null; SharedPreferences values are read
            // through obtainSp instead.
            switch(sUriMatcher.match(uri)){
                case 1:
                    cursor = querySafe(contentResolver, uri);
                    if(moveToFirst(cursor)){
                        // The provider names its single column after the last segment, for example
                        // qyid for common/qyid, so the value is read by that same name; an unknown
                        // key yields a null cursor, and t stays null.
                        String columnName = uri.getLastPathSegment();
                        DebugLog.v(TAG, "columnName=", columnName);
                        if(!TextUtils.isEmpty(columnName)){
                            int columnIndex = cursor.getColumnIndex(columnName);
                            t = (T)cursor.getString(columnIndex);
                            DebugLog.v(TAG, "obtain ret=", t);
                        }
                    }
                    break;
                case 2:
                    cursor = querySafe(contentResolver, uri);
                    // Null when the cursor is null or empty, or when its text cannot be parsed as
                    // JSON.
                    t = (T)cursor2AreaMode(cursor);
                    if(t == null){
                        try{
                            // Second attempt through the provider's call method, which returns the
                            // AreaMode as a Parcelable rather than text.
                            Bundle bundle = context.getContentResolver().call(uri, GET_AREAMODE, "", new Bundle());
                            if(bundle != null){
                                // The class loader is set so the AreaMode parcelable can be
                                // unmarshalled in this process.
                                bundle.setClassLoader(AreaMode.class.getClassLoader());
                                t = (T)bundle.getParcelable(RESULT_KEY);
                            }
                        }catch(IllegalArgumentException e){
                            ErrorHandler.handleError(e);
                        }
                    }
                    break;
                case 6:
                    cursor = querySafe(contentResolver, uri);
                    t = (T)cursor2BackPopupInfo(cursor);
                    break;
                default:
                    break;
            }
        }catch(InterruptedException e){
            Thread.currentThread().interrupt();
            ErrorHandler.handleError(e);
        }finally{
            // The cursor is closed before the permit goes back, on every path, including
            // exceptions.
            if(cursor != null){
                cursor.close();
            }
            if(acquired){
                sSemaphore.release();
            }
        }
        // Null when the match code is unsupported, the query fails or no row is present.
        return t;
    }

    /**
     * contentResolver#query的安全接口, 遇到异常后返回null
     * @param resolver ContentResolver
     * @param uri Uri
     * @return cursor
     */
    private static Cursor querySafe(ContentResolver resolver, Uri uri){
        Cursor cursor = null;
        try{
            // Any RuntimeException from the query, including a permission denial, is passed to
            // ErrorHandler and becomes a null cursor, which callers treat as no data.
            cursor = resolver.query(uri, null, null, null, null);
        }catch(NullPointerException e){
            ErrorHandler.handleError(e);
        }catch(SecurityException e){
            ErrorHandler.handleError(e);
        }catch(RuntimeException e){
            ErrorHandler.handleError(e);
        }
        return cursor;
    }

    /**
     * cursor.moveToFirst()方法的安全接口, 遇到异常后返回false
     * @param cursor cursor
     * @return true代表moveToFirst调用成功
     */
    private static boolean moveToFirst(Cursor cursor){
        // A null cursor or a failing moveToFirst both count as having no first row.
        if(cursor == null){
            return false;
        }
        try{
            return cursor.moveToFirst();
        }catch(RuntimeException e){
            return false;
        }
    }

    /**
     * 跨进程获取SharedPreferences数据
     * @param context 上下文
     * @param uri uri path
     * @param defaultVal 默认值, 可以是int, long, float, double, String, boolean类型
     * @param <T> 返回值类型
     * @return path对应的SharedPreference数据, 支持int, long, float, double, String, boolean类型, 找不到返回defaultVal
     */
    public static <T> T obtainSp(@NonNull Context context, Uri uri, T defaultVal){
        String typeStr;
        String dataStr;
        // The default's runtime type picks the type tag that getSpCursor uses to choose the
        // SharedPreferences getter; for example, defaultVal 5 gives typeStr integer and dataStr 5.
        if(defaultVal instanceof String){
            typeStr = "string";
            dataStr = (String)defaultVal;
        }else if(defaultVal instanceof Boolean){
            typeStr = "boolean";
            dataStr = String.valueOf(defaultVal);
        }else if(defaultVal instanceof Integer){
            typeStr = "integer";
            dataStr = String.valueOf(defaultVal);
        }else if(defaultVal instanceof Long){
            typeStr = "long";
            dataStr = String.valueOf(defaultVal);
        }else if(defaultVal instanceof Float){
            typeStr = "float";
            dataStr = String.valueOf(defaultVal);
        }else if(defaultVal instanceof Double){
            typeStr = "double";
            dataStr = String.valueOf(defaultVal);
        }else{
            // A null default or any other type throws before any permit is taken.
            throw new IllegalArgumentException("unsupported sharedPreference type, uri=" + uri);
        }

        registerURI(context);

        // Appends type and default as two more segments; for example,
        // .../sharedPreferences/default_sharePreference/k becomes .../k/integer/5, which the
        // provider matches as code 4.
        Uri newUri = Uri.parse(uri.toString() + "/" + typeStr + "/" + dataStr);
        Cursor cursor = null;
        T t = null;
        boolean acquired = false;
        try{
            sSemaphore.acquire();
            acquired = true;
            // The caller's URI, not newUri, must be the three-level form from buildSpUri (code 3);
            // anything else throws, and finally still releases the permit.
            if(sUriMatcher.match(uri) == 3){
                // This query is not wrapped by querySafe, so runtime exceptions from the resolver
                // reach the caller.
                cursor = context.getContentResolver().query(newUri, null, null, null, null);
                if(cursor != null && cursor.moveToFirst()){
                    // Only the value column is read, with the getter chosen by the requested type;
                    // a boolean arrives as 1 or 0 because getSpCursor stores it as an int.
                    int stringIndex = cursor.getColumnIndex(SP_DATA_COLUMN[3]);
                    if("string".equals(typeStr)){
                        t = (T)cursor.getString(stringIndex);
                    }else if("boolean".equals(typeStr)){
                        t = (T)Boolean.valueOf(cursor.getInt(stringIndex) > 0);
                    }else if("integer".equals(typeStr)){
                        t = (T)Integer.valueOf(cursor.getInt(stringIndex));
                    }else if("long".equals(typeStr)){
                        t = (T)Long.valueOf(cursor.getLong(stringIndex));
                    }else if("float".equals(typeStr)){
                        t = (T)Float.valueOf(cursor.getFloat(stringIndex));
                    }else if("double".equals(typeStr)){
                        // For double requests, getSpCursor looks the value up with a float default
                        // parsed from the text.
                        t = (T)Double.valueOf(cursor.getDouble(stringIndex));
                    }
                }
            }else{
                throw new IllegalArgumentException("unsupported uri for sharedPreference uri=" + uri);
            }
        }catch(InterruptedException e){
            // The interrupt flag is restored and t stays null, so the default is returned.
            Thread.currentThread().interrupt();
        }finally{
            if(cursor != null){
                cursor.close();
            }
            if(acquired){
                sSemaphore.release();
            }
        }
        if(t == null){
            //找不到返回默认值
            t = defaultVal;
        }
        return t;
    }

    /**
     * build sharePreference Uri, QyContextProvider提供的sharePreference Uri为
     * content://【packageName】.qycontext/【path】<p>
     *
     *     content://[packageName].qycontext/sharedPreferences
     * <p>
     * @param context 上下文
     * @param key sharedPreference key
     * @return sharedPreference Uri, 默认sharedPreference名称为default_sharePreference
     */
    public static Uri buildSpUri(Context context, String key){
        // Delegates with the store name default_sharePreference.
        return buildSpUri(context, "default_sharePreference", key);
    }

    /**
     * build sharePreference Uri, QyContextProvider提供的sharePreference Uri为
     * content://【packageName】.qycontext/【path】<p>
     *
     *     content://[packageName].qycontext/sharedPreferences
     * <p>
     * @param context 上下文
     * @param spName sharedPreferences名称
     * @param key sharedPreference key
     * @return sharedPreference Uri, 默认sharedPreference名称为default_sharePreference
     */
    public static Uri buildSpUri(Context context, String spName, String key){
        return Uri.parse("content://" + context.getPackageName() + ".qycontext/" + "sharedPreferences/" + (TextUtils.isEmpty(spName) ? "default_sharePreference" : spName) + "/" + key);
    }

    /**
     * Parses the single areamode column, which getAreaModeCursor fills from AreaMode.toString(),
     * as JSON. A JSONException is printed and null is returned, so obtain then tries call.
     */
    private static AreaMode cursor2AreaMode(Cursor cursor){
        if(moveToFirst(cursor)){
            String mode = cursor.getString(cursor.getColumnIndex(AREA_MODE_KEY));
            try {
                JSONObject jsonObject = new JSONObject(mode);
                return new AreaMode(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null when the row is missing or when both sourceId and pkgName are empty; otherwise
     * every column is copied, and the flag columns, stored as 1 or 0, become booleans through > 0.
     */
    private static BackPopupInfo cursor2BackPopupInfo(Cursor cursor){
        if(moveToFirst(cursor)){
            String sourceId = cursor.getString(cursor.getColumnIndex(BACKPOP_INFO_COLUMN[0]));
            String fsid = cursor.getString(cursor.getColumnIndex(BACKPOP_INFO_COLUMN[1]));
            String packageName = cursor.getString(cursor.getColumnIndex(BACKPOP_INFO_COLUMN[2]));
            if(!TextUtils.isEmpty(sourceId) || !TextUtils.isEmpty(packageName)){
                BackPopupInfo backPopupInfo = new BackPopupInfo();
                backPopupInfo.setSourceId(sourceId);
                backPopupInfo.setPackage(packageName);
                backPopupInfo.setFsid(fsid);

                String action = cursor.getString(cursor.getColumnIndex(BACKPOP_INFO_COLUMN[3]));
                String content = cursor.getString(cursor.getColumnIndex(BACKPOP_INFO_COLUMN[4]));
                backPopupInfo.setAction(action);
                backPopupInfo.setContent(content);
                backPopupInfo.mShowClose = cursor.getInt(cursor.getColumnIndex(BACKPOP_INFO_COLUMN[5])) > 0;
                backPopupInfo.mShowSlideClose = cursor.getInt(cursor.getColumnIndex(BACKPOP_INFO_COLUMN[6])) > 0;
                backPopupInfo.mDisplayAll = cursor.getInt(cursor.getColumnIndex(BACKPOP_INFO_COLUMN[7])) > 0;
                backPopupInfo.mOffsetX = cursor.getInt(cursor.getColumnIndex(BACKPOP_INFO_COLUMN[8]));
                backPopupInfo.setOffsetY(cursor.getInt(cursor.getColumnIndex(BACKPOP_INFO_COLUMN[9])));
                return backPopupInfo;
            }
        }
        return null;
    }

    /**
     * Single-row cursor whose one column, areamode, holds the text of the current AreaMode, which
     * cursor2AreaMode parses back as JSON.
     */
    private Cursor getAreaModeCursor(){
        AreaMode areaMode = ModeContext.obtainAreaMode();
        final String[] COLUMNS = {AREA_MODE_KEY};
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(areaMode.toString());
        return cursor;
    }

    /**
     * The row is filled from the BackPopLayerManager singleton's current info, with booleans
     * written as 1 or 0.
     */
    private Cursor getBackpopInfoCursor(){
        BackPopupInfo backPopupInfo = BackPopLayerManager.getInstance().getBackPopupInfo();
        MatrixCursor cursor = new MatrixCursor(BACKPOP_INFO_COLUMN);
        MatrixCursor.RowBuilder row = cursor.newRow();
        // The add(columnName, value) overload of RowBuilder exists only from API 19; older devices
        // fill the row by position, which relies on the values following BACKPOP_INFO_COLUMN
        // order.
        if(Build.VERSION.SDK_INT >= 19){
            row.add(BACKPOP_INFO_COLUMN[0], backPopupInfo.mSourceId);
            row.add(BACKPOP_INFO_COLUMN[1], backPopupInfo.mFsid);
            row.add(BACKPOP_INFO_COLUMN[2], backPopupInfo.mPackageName);
            row.add(BACKPOP_INFO_COLUMN[3], backPopupInfo.mAction);
            row.add(BACKPOP_INFO_COLUMN[4], backPopupInfo.mContent);
            row.add(BACKPOP_INFO_COLUMN[5], backPopupInfo.mShowClose ? 1 : 0);
            row.add(BACKPOP_INFO_COLUMN[6], backPopupInfo.mShowSlideClose ? 1 : 0);
            row.add(BACKPOP_INFO_COLUMN[7], backPopupInfo.mDisplayAll ? 1 : 0);
            row.add(BACKPOP_INFO_COLUMN[8], backPopupInfo.mOffsetX);
            row.add(BACKPOP_INFO_COLUMN[9], backPopupInfo.getOffsetY());
        }else{
            row.add(backPopupInfo.mSourceId);
            row.add(backPopupInfo.mFsid);
            row.add(backPopupInfo.mPackageName);
            row.add(backPopupInfo.mAction);
            row.add(backPopupInfo.mContent);
            row.add(backPopupInfo.mShowClose ? 1 : 0);
            row.add(backPopupInfo.mShowSlideClose ? 1 : 0);
            row.add(backPopupInfo.mDisplayAll ? 1 : 0);
            row.add(backPopupInfo.mOffsetX);
            row.add(backPopupInfo.getOffsetY());
        }
        return cursor;
    }

    /**
     * Builds a one-column cursor named after the last path segment, or returns null when the path
     * is not one of the six common keys.
     */
    private Cursor getCommonCursor(Context context, Uri uri){
        Cursor cursor;
        String path = uri.getPath();
        // getPath begins with a slash, which is removed so the path compares equal to constants
        // such as common/qyid.
        if(path.length() > 0 && path.charAt(0) == '/'){
            path = path.substring(1);
        }
        DebugLog.v(TAG, "uri=", uri, ", path=", path);
        String columnName = uri.getLastPathSegment();
        final String[] COLUMNS = {columnName};
        cursor = new MatrixCursor(COLUMNS);
        MatrixCursor.RowBuilder row = ((MatrixCursor)cursor).newRow();
        if(QIYI_ID_KEY.equals(path)){
            row.add(QyContext.getQiyiId(context));
        }else if(QIYI_IDV2_KEY.equals(path)){
            row.add(QyContext.getQiyiIdV2(context));
        }else if(AQIYI_ID_KEY.equals(path)){
            row.add(QyContext.getAQyId(context));
        }else if(IDFV_KEY.equals(path)){
            row.add(QyContext.getIDFV(context));
        }else if(SID_KEY.equals(path)){
            row.add(QyContext.getSid(context));
        }else if(OPEN_UDID_KEY.equals(path)){
            row.add(QyContext.getOpenUDID());
        }else{
            // The unfilled MatrixCursor is dropped; query then returns null, and obtain finds no
            // row.
            cursor = null;
        }
        return cursor;
    }

    private Cursor getSpCursor(Context context, Uri uri){
        String path = uri.getPath();
        if(path.length() > 0 && path.charAt(0) == '/'){
            path = path.substring(1);
        }
        DebugLog.v(TAG, "uri=", uri, ", path=", path);
        // A limit of -1 keeps trailing empty fields, so an empty String default still yields five
        // fields: sharedPreferences, spName, key, type and default.
        String[] pathFields = path.split("/", -1);
        // A URI with fewer fields, such as the bare three-level form, ends here; debug builds
        // throw and release builds return null.
        if(pathFields.length < 5){
            if(DebugLog.isDebug()){
                throw new IllegalArgumentException("illegal uri not match sharedPreference uri, uri=" + uri);
            }
            return null;
        }

        String head = pathFields[0];
        String spName = pathFields[1];
        String key = pathFields[2];
        String type = pathFields[3];
        String defaultVal = pathFields[4];
        // An unknown type tag leaves value as the default text.
        Object value = defaultVal;

        MatrixCursor cursor = new MatrixCursor(SP_DATA_COLUMN);
        MatrixCursor.RowBuilder row = cursor.newRow();
        if("string".equals(type)){
            value = SharedPreferencesFactory.get(context, key, defaultVal, spName);
        }else if("boolean".equals(type)){
            value = SharedPreferencesFactory.get(context, key, Boolean.parseBoolean(defaultVal), spName);
        }else if("integer".equals(type)){
            value = SharedPreferencesFactory.get(context, key, Integer.parseInt(defaultVal), spName);
        }else if("long".equals(type)){
            value = SharedPreferencesFactory.get(context, key, Long.parseLong(defaultVal), spName);
        }else if("float".equals(type) || "double".equals(type)){
            value = SharedPreferencesFactory.get(context, key, Float.parseFloat(defaultVal), spName);
        }

        row.add(spName);
        row.add(key);
        row.add(type);
        // Booleans are stored as 1 or 0, which obtainSp reads back with getInt > 0.
        if(value instanceof Boolean){
            row.add((boolean)value ? 1 : 0);
        }else{
            row.add(value);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Registers the matcher in the provider process with this package's authority.
        registerURI(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Code 5 has no query handler and, like unknown URIs, returns null.
        switch(sUriMatcher.match(uri)){
            case 1:
                DebugLog.v(TAG, "query get common info, uri=", uri);
                cursor = getCommonCursor(getContext(), uri);
                break;
            case 2:
                DebugLog.v(TAG, "query get area mode info, uri=", uri);
                cursor = getAreaModeCursor();
                break;
            case 3:
            case 4:
                DebugLog.v(TAG, "query get sharedPreference info, uri=", uri);
                cursor = getSpCursor(getContext(), uri);
                break;
            case 6:
                DebugLog.v(TAG, "query get backpop info, uri=", uri);
                cursor = getBackpopInfoCursor();
                break;
            default:
                break;
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Throws only in debug builds; release builds ignore the insert and return null.
        if(DebugLog.isDebug()){
            throw new UnsupportedOperationException("QyContextProvider not support insert operation");
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Throws only in debug builds; release builds ignore the delete and report 0 rows.
        if(DebugLog.isDebug()){
            throw new UnsupportedOperationException("QyContextProvider not support delete operation");
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the appstatus URI is handled: its ContentValues go to AppStatusMonitor together
        // with this provider's context, and the method reports 0 rows either way.
        if(sUriMatcher.match(uri) == 5){
            AppStatusMonitor.getInstance().updateProcessActivity(getContext(), values);
        }else if(DebugLog.isDebug()){
            throw new UnsupportedOperationException(TAG + ": not supported uri " + uri + " for update operation");
        }
        return 0;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // Serves the GetAreaMode fallback that obtain uses when the cursor yields no AreaMode;
        // other method names go to the base class, whose default returns null.
        if(GET_AREAMODE.equals(method)){
            AreaMode areaMode = ModeContext.obtainAreaMode();
            Bundle bundle = new Bundle();
            bundle.putParcelable(RESULT_KEY, areaMode);
            return bundle;
        }else{
            return super.call(method, arg, extras);
        }
    }
}
