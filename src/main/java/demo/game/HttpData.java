/*
 * Sends the game's requests to its server and hands back the replies. Most request methods build a
 * JSON map of game, channel and os from SDKConfig plus fields taken from the caller's map. They
 * encrypt it with postNetData, POST it on a new thread to httpUrl plus an endpoint path, and pass
 * the reply, decoded by getNetData, to a CallBack. The payload is encrypted with AES under a fresh
 * random UUID, and that UUID travels RSA-encrypted beside it; replies are undone in the reverse
 * order once their code is 0. The failure paths that are caught report the literal string "null"
 * instead of a null reference. uploadVideoCoin and recordVideoTime share the static clickTime,
 * which throttles video reports; redData alone sends and reads plain JSON.
 */
package demo.game;

import android.util.Log;

import demo.Utils.AESUtils;
import demo.Utils.CommonUtils;
import demo.Utils.RSAUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.springframework.util.DigestUtils;

/**
 * All members are static, so the class is used without instances, and the one piece of mutable
 * state, clickTime, is shared by every caller in the process.
 */
public class HttpData {

    /**
     * Timestamp in the units of CommonUtils.getSecondTimestampTwo. It starts at 0, so the first
     * uploadVideoCoin sees a very large gap and is not throttled. It is written on the caller's
     * thread by recordVideoTime and uploadVideoCoin.
     */
    private static int clickTime;
    //服务器地址
 private static String httpUrl = System.getProperty("sy.httpUrl", "http://server.example:81/api/game/");
    //回调
    public interface CallBack{
        /**
         * Receives either the decoded reply text or the string "null". Except for the
         * NullPointerException catch and the early return in uploadVideoCoin, it is called on the
         * background thread started by the request method, not on the caller's thread.
         */
        public void func(String getJson);
    }

    /**
     * Wraps plaintext JSON in the envelope the server expects: {"traceid": RSA(uuid), "data":
     * AES(uuid, args)}. Only args is used to build it.
     */
    private static String netEncrypt(String url, String args)
    {
        try {
            // A new UUID is drawn on every call, so each request has its own AES key. The server
            // can only recover that key by RSA-decrypting traceid.
            String uuid = UUID.randomUUID().toString();
            String aesData = AESUtils.encrypt(uuid, args);
            String rsaData = RSAUtils.encrypt(uuid);
            Map<String, String> map = new HashMap<String, String>();
            map.put("traceid", rsaData);
            map.put("data", aesData);
            // The envelope is itself serialized to a JSON string, which becomes the request body
            // as it is.
            return CommonUtils.ObjectTojsonStr(map);
        }
        catch (Exception e)
        {
            Log.d("netEncrypt","error => " + e);
            // Any failure in either cipher yields the four-character string "null". That string is
            // then sent as the request body by the callers.
            return "null";
        }
    }

    /**
     * Reverses netEncrypt: traceid is RSA-decrypted to get the per-message AES key, which then
     * decrypts data.
     */
    private static String netDecrypt(String traceid,String data)
    {
        try {
            // The recovered value is used directly as the AES key, which mirrors netEncrypt, where
            // the UUID text itself was the key.
            String rsaData = RSAUtils.decrypt(traceid);
            return AESUtils.decrypt(rsaData,data);
        }
        catch (Exception e)
        {
            Log.d("netDecrypt","error => " + e);
            // As in netEncrypt, a cipher failure becomes the string "null", and that string
            // reaches the callback as if it were a normal reply.
            return "null";
        }
    }

    /**
     *  记录点击视频按钮时间
     */
    public static void recordVideoTime(){
        // Stamps the moment the video button is pressed. The next uploadVideoCoin measures its
        // elapsed time from this value.
        clickTime = CommonUtils.getSecondTimestampTwo(new Date());
    }

    /**
     * Every encrypted request goes through here; the empty first argument has no effect on the
     * envelope.
     */
    private static String postNetData(String data)
    {
        return netEncrypt("", data);
    }

    /**
     * Parses the reply envelope and decrypts it only when its numeric code is 0. For example,
     * {"code":0,"traceid":...,"data":...} is decrypted, while {"code":1,...} yields "null".
     */
    private static String getNetData(String data)
    {
        Map<String, Object> map = CommonUtils.jsonStrToObject(data);
        // A missing code throws NullPointerException and a non-numeric one throws
        // NumberFormatException. Both land in the caller's catch (Exception) block, which reports
        // "null".
        int code = Integer.parseInt(map.get("code").toString());
        if(code == 0) {
            // The casts assume traceid and data are JSON strings; a missing or non-string value
            // fails inside netDecrypt or here and also ends as "null".
            return netDecrypt((String) map.get("traceid"), (String) map.get("data"));
        }
        else
        {
            return "null";
        }
    }

    /**
     *  服务器交互
     *  获取游戏设置 gameSetting
     */
    public static void gameSetting(final CallBack setCallBack){
        try{
            // OkHttp's execute() below is synchronous and would block, and Android forbids network
            // access on the main thread, so each request runs on its own new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A new client is built for every request; nothing is pooled between calls.
                    final OkHttpClient okclient = new OkHttpClient();
                    //提交json数据  MediaType  内容类型
                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                    Map<String, Object> map = new HashMap<>();
                    map.put("game",SDKConfig.game);
                    map.put("channel",SDKConfig.channel());
                    map.put("os",SDKConfig.os);

                    try{
                        // The map is turned into JSON, encrypted into the traceid/data envelope,
                        // and sent as the application/json body.
                        RequestBody body = RequestBody.create(JSON, postNetData(new JSONObject(map).toString()));
                        // The endpoint is appended to the configurable base, so httpUrl must end
                        // with a slash, as its default does.
                        final String urlString = httpUrl + "v2/gameSetting";
                        final Request request = new Request.Builder().url(urlString).post(body).build();
                        // Blocks this worker thread until the server answers or an IOException is
                        // thrown.
                        Response response = okclient.newCall(request).execute();
                        if(response.body() != null){
                            // string() reads the whole body at once; getNetData then returns
                            // either the decrypted JSON or "null".
                            String getJson =  getNetData(response.body().string());
                            Log.d("HttpData","gameSetting success " + getJson);
                            setCallBack.func(getJson);
                            // Runs after the callback, so an exception thrown from the callback
                            // skips it. That exception lands in the catch below, which calls the
                            // callback again with "null".
                            DataUpload.initAdsourceData(getJson);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        setCallBack.func("null");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        setCallBack.func("null");
                    }
                }
            }).start();
        }catch (NullPointerException e){
            e.printStackTrace();
            setCallBack.func("null");
        }
    }


    /**
     *  服务器交互
     *  观看视频
     */
    public static void uploadVideoCoin(final Map<String, Object> mapData, final CallBack setCallBack){

        // Elapsed time since the last click. With clickTime 1000, a call at 1008 gives 8 and is
        // rejected, while a call at 1015 gives 15 and is sent as video_duration 15.
        final int time = CommonUtils.getSecondTimestampTwo(new Date()) - clickTime;
        // The stamp is refreshed before the check. Two rejected calls five units apart therefore
        // still restart the window, and each call measures from the previous call.
        recordVideoTime();
        // 距上次点击不超过10秒则不上报
        if(10 >= time){
            // This rejection calls back synchronously on the caller's thread, unlike the network
            // path.
            setCallBack.func("null");
        }else{
            try{
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final OkHttpClient okclient = new OkHttpClient();
                        //提交json数据  MediaType  内容类型
                        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        Map<String, Object> map = new HashMap<>();
                        map.put("game",SDKConfig.game);
                        map.put("channel",SDKConfig.channel());
                        map.put("os",SDKConfig.os);
                        map.put("openid", mapData.get("openid"));
                        map.put("types", mapData.get("types"));
                        // The duration is the value captured before the thread started, so it does
                        // not change if clickTime is updated meanwhile.
                        map.put("video_duration",time);
                        try{
                            RequestBody body = RequestBody.create(JSON, postNetData(new JSONObject(map).toString()));
                            final String urlString = httpUrl + "v2/coinLog";
                            final Request request = new Request.Builder().url(urlString).post(body).build();
                            Response response = okclient.newCall(request).execute();
                            if(response.body() != null){
                                String getJson = getNetData(response.body().string());
                                Log.d("HttpDataVideo","video getJson => " + getJson);
                                setCallBack.func(getJson);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            setCallBack.func("null");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            setCallBack.func("null");
                        }
                    }
                }).start();
            }catch (NullPointerException e){
                e.printStackTrace();
                setCallBack.func("null");
            }
        }
    }

    /**
     *  服务器交互
     *  提现
     */
    public static void uploadCash(final Map<String, Object> mapData, final CallBack setCallBack){

        try{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final OkHttpClient okclient = new OkHttpClient();
                    //提交json数据  MediaType  内容类型
                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    Map<String, Object> map = new HashMap<>();
                    // This parse sits outside the try below, so a missing amount or a non-integer
                    // such as "1.5" throws out of run(). The callback is then never called for
                    // this request.
                    int amount = Integer.parseInt(mapData.get("amount").toString());


                    map.put("game",SDKConfig.game);
                    map.put("channel",SDKConfig.channel());
                    map.put("os",SDKConfig.os);
                    map.put("openid", mapData.get("openid"));
                    map.put("amount", amount);
                    // goods_id is converted to text here, so a missing one throws before the try
                    // as well. The sign computed next is the MD5 hex of amount, gameid, goods_id
                    // and openid joined as key=value pairs in that order with a trailing key. It
                    // is placed inside the payload before encryption.
                    map.put("goods_id",mapData.get("goods_id").toString());

                    //签名
                    map.put("sign", DigestUtils.md5DigestAsHex((
                            "amount=" + map.get("amount").toString()
                                    + "&gameid=" + map.get("game")
                                    + "&goods_id=" + map.get("goods_id")
                                    + "&openid=" + map.get("openid") +
                                    "&key=YOUR_SIGN_KEY"
                    ).getBytes()));

                    Log.d("HttpData","cash maps => " + map);

                    try{
                        RequestBody body = RequestBody.create(JSON, postNetData(new JSONObject(map).toString()));
                        // Unlike most endpoints, this path has no v2/ prefix.
                        final String urlString = httpUrl + "ecpmCash";
                        final Request request = new Request.Builder().url(urlString).post(body).build();
                        Response response = okclient.newCall(request).execute();
                        if(response.body() != null){
                            String result = response.body().string();
                            Log.d("HttpData","cash result => " + result);
                            String getJson = getNetData(result);
                            Log.d("HttpData","cash getJson => " + getJson);
                            setCallBack.func(getJson);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        setCallBack.func("null");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        setCallBack.func("null");
                    }
                }
            }).start();
        }catch (NullPointerException e){
            e.printStackTrace();
            setCallBack.func("null");
        }
    }

    /**
     *  服务器交互
     *  十秒更新金币
     */
    public static void tenSecondUpdateCoin(final Map<String, Object> mapData, final CallBack setCallBack){



        try{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final OkHttpClient okclient = new OkHttpClient();
                    //提交json数据  MediaType  内容类型
                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    Map<String, Object> map = new HashMap<>();

                    // As in uploadCash, amount is parsed before the try, so a missing or
                    // non-integer value escapes run() without a callback.
                    int amount = Integer.parseInt(mapData.get("amount").toString());

                    map.put("game",SDKConfig.game);
                    map.put("channel",SDKConfig.channel());
                    map.put("os",SDKConfig.os);
                    map.put("openid", mapData.get("openid"));
                    // Only game, channel, os, openid and amount are sent; other entries in mapData
                    // are ignored.
                    map.put("amount", amount);

                    try{
                        RequestBody body = RequestBody.create(JSON, postNetData(new JSONObject(map).toString()));
                        final String urlString = httpUrl + "v2/tenSecondUpdateCoin";
                        final Request request = new Request.Builder().url(urlString).post(body).build();
                        Response response = okclient.newCall(request).execute();
                        if(response.body() != null){
                            String result = response.body().string();
                            Log.d("HttpDataTen","cash result => " + result);
                            String getJson = getNetData(result);
                            Log.d("HttpDataTen","cash getJson => " + getJson);
                            setCallBack.func(getJson);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("HttpDataTen", "IOException");
                        setCallBack.func("null");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Log.d("HttpDataTen", "Exception");
                        setCallBack.func("null");
                    }
                }
            }).start();
        }catch (NullPointerException e){
            e.printStackTrace();
            setCallBack.func("null");
        }
    }

    /**
     *  服务器交互
     *  上报金币 dcbmtCoin
     */
    public static void dcbmtCoin(final Map<String, Object> mapData, final CallBack setCallBack){

        // Logged on the caller's thread before any work starts, so it appears even if the request
        // later fails.
        Log.d("HttpData","cash uploadCash => " + mapData);

        try{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final OkHttpClient okclient = new OkHttpClient();
                    //提交json数据  MediaType  内容类型
                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    Map<String, Object> map = new HashMap<>();



                    // Both amount and type are parsed before the try below, so either one being
                    // missing or non-integer ends the thread without a callback.
                    int amount = Integer.parseInt(mapData.get("amount").toString());
                    int type = Integer.parseInt(mapData.get("type").toString());

                    map.put("game",SDKConfig.game);
                    map.put("channel",SDKConfig.channel());
                    map.put("os",SDKConfig.os);
                    map.put("openid", mapData.get("openid"));

                    map.put("amount", amount);
                    // type is sent as an int alongside amount; the server side decides what each
                    // value means.
                    map.put("type", type);
                    Log.d("HttpDataTen","cash maps => " + map);

                    try{
                        RequestBody body = RequestBody.create(JSON, postNetData(new JSONObject(map).toString()));
                        final String urlString = httpUrl + "v2/dcbmtCoin";
                        final Request request = new Request.Builder().url(urlString).post(body).build();
                        Response response = okclient.newCall(request).execute();
                        if(response.body() != null){
                            String getJson = getNetData(response.body().string());
                            Log.d("HttpDataDanChe","cash getJson => " + getJson);
                            setCallBack.func(getJson);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("HttpDataDanChe", "IOException");
                        setCallBack.func("null");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Log.d("HttpDataDanChe", "Exception");
                        setCallBack.func("null");
                    }
                }
            }).start();
        }catch (NullPointerException e){
            e.printStackTrace();
            setCallBack.func("null");
        }
    }

    /**
     *  服务器交互
     *  获取红包
     */
    public static void redData(final CallBack setCallBack){
        try{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final OkHttpClient okclient = new OkHttpClient();
                    //提交json数据  MediaType  内容类型
                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    Map<String, Object> map = new HashMap<>();
                    map.put("game", SDKConfig.game);
                    try{
                        // This request is neither encrypted nor signed: the plain map JSON is the
                        // body.
                        RequestBody body = RequestBody.create(JSON, CommonUtils.ObjectTojsonStr(map));
                        final String urlString = httpUrl + "redData";
                        final Request request = new Request.Builder().url(urlString).post(body).build();
                        Response response = okclient.newCall(request).execute();
                        if(response.body() != null){
                            // The raw body is passed on without getNetData, so there is no code
                            // check and no decryption, and a non-zero code still reaches the
                            // callback as ordinary text.
                            String getJson = response.body().string();
                            setCallBack.func(getJson);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        setCallBack.func("null");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        setCallBack.func("null");
                    }
                }
            }).start();
        }catch (NullPointerException e){
            e.printStackTrace();
            setCallBack.func("null");
        }
    }

    /**
     *  服务器交互
     *  提现
     */
    public static void integralCash(final Map<String, Object> mapData, final CallBack setCallBack){

        // Logs the caller's map on the caller's thread before the worker starts.
        Log.d("HttpData","cash integralCash => " + mapData);

        try{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final OkHttpClient okclient = new OkHttpClient();
                    //提交json数据  MediaType  内容类型
                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    Map<String, Object> map = new HashMap<>();
                    // Parsed before the try, so an invalid amount escapes run() and no callback
                    // follows.
                    int amount = Integer.parseInt(mapData.get("amount").toString());

                    map.put("game",SDKConfig.game);
                    map.put("channel",SDKConfig.channel());
                    map.put("os",SDKConfig.os);
                    map.put("openid", mapData.get("openid"));
                    map.put("amount", amount);
                    // Unlike uploadCash, goods_id is stored as given, without toString(), and the
                    // sign built next uses the same amount=&gameid=&goods_id=&openid=&key= layout.
                    map.put("goods_id", mapData.get("goods_id"));

                    //签名
                    map.put("sign", DigestUtils.md5DigestAsHex((
                            "amount=" + map.get("amount").toString()
                                    + "&gameid=" + map.get("game")
                                    + "&goods_id=" + map.get("goods_id")
                                    + "&openid=" + map.get("openid") +
                                    "&key=YOUR_SIGN_KEY"
                    ).getBytes()));

                    Log.d("HttpData","integralCash maps => " + map);

                    try{
                        RequestBody body = RequestBody.create(JSON, postNetData(new JSONObject(map).toString()));
                        // Also sent without the v2/ prefix, directly under the base URL.
                        final String urlString = httpUrl + "integralCash";
                        final Request request = new Request.Builder().url(urlString).post(body).build();
                        Response response = okclient.newCall(request).execute();
                        if(response.body() != null){
                            String getJson = getNetData(response.body().string());
                            Log.d("HttpData","integralCash getJson => " + getJson);
                            setCallBack.func(getJson);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        setCallBack.func("null");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        setCallBack.func("null");
                    }
                }
            }).start();
        }catch (NullPointerException e){
            e.printStackTrace();
            setCallBack.func("null");
        }
    }

    /**
     *  服务器交互
     *  获取零钱
     */
    public static void getIntegral(final Map<String, Object> mapData, final CallBack setCallBack){

        try{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final OkHttpClient okclient = new OkHttpClient();
                    //提交json数据  MediaType  内容类型
                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    Map<String, Object> map = new HashMap<>();

                    map.put("game",SDKConfig.game);
                    map.put("channel",SDKConfig.channel());
                    map.put("os",SDKConfig.os);
                    // Only openid comes from the caller; a null mapData throws before the try and
                    // skips the callback.
                    map.put("openid", mapData.get("openid"));

                    try{
                        RequestBody body = RequestBody.create(JSON, postNetData(new JSONObject(map).toString()));
                        // The reply is read through getNetData, so a non-zero code reaches the
                        // callback as "null".
                        final String urlString = httpUrl + "getIntegral";
                        final Request request = new Request.Builder().url(urlString).post(body).build();
                        Response response = okclient.newCall(request).execute();
                        if(response.body() != null){
                            String getJson = getNetData(response.body().string());
                            Log.d("HttpData","getIntegral getJson => " + getJson);
                            setCallBack.func(getJson);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        setCallBack.func("null");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        setCallBack.func("null");
                    }
                }
            }).start();
        }catch (NullPointerException e){
            e.printStackTrace();
            setCallBack.func("null");
        }
    }

    /**
     *  服务器交互
     *  零钱记录
     */
    public static void integralLog(final Map<String, Object> mapData, final CallBack setCallBack){

        try{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final OkHttpClient okclient = new OkHttpClient();
                    //提交json数据  MediaType  内容类型
                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    Map<String, Object> map = new HashMap<>();

                    map.put("game",SDKConfig.game);
                    map.put("channel",SDKConfig.channel());
                    map.put("os",SDKConfig.os);
                    map.put("openid", mapData.get("openid"));
                    // The page value is passed through unchanged with no type check, so the server
                    // decides how paging is counted.
                    map.put("page", mapData.get("page"));

                    try{
                        RequestBody body = RequestBody.create(JSON, postNetData(new JSONObject(map).toString()));
                        // Same body shape as icashLog below; only the endpoint path differs.
                        final String urlString = httpUrl + "integralLog";
                        final Request request = new Request.Builder().url(urlString).post(body).build();
                        Response response = okclient.newCall(request).execute();
                        if(response.body() != null){
                            String getJson = getNetData(response.body().string());
                            Log.d("HttpData","integralLog getJson => " + getJson);
                            setCallBack.func(getJson);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        setCallBack.func("null");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        setCallBack.func("null");
                    }
                }
            }).start();
        }catch (NullPointerException e){
            e.printStackTrace();
            setCallBack.func("null");
        }
    }

    /**
     *  服务器交互
     *  提现记录
     */
    public static void icashLog(final Map<String, Object> mapData, final CallBack setCallBack){

        try{
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final OkHttpClient okclient = new OkHttpClient();
                    //提交json数据  MediaType  内容类型
                    final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    Map<String, Object> map = new HashMap<>();

                    map.put("game",SDKConfig.game);
                    map.put("channel",SDKConfig.channel());
                    map.put("os",SDKConfig.os);
                    map.put("openid", mapData.get("openid"));
                    // page is forwarded as given from mapData, just as in integralLog.
                    map.put("page", mapData.get("page"));

                    try{
                        RequestBody body = RequestBody.create(JSON, postNetData(new JSONObject(map).toString()));
                        // The unprefixed endpoint is joined to httpUrl exactly as in the other
                        // calls.
                        final String urlString = httpUrl + "icashLog";
                        final Request request = new Request.Builder().url(urlString).post(body).build();
                        Response response = okclient.newCall(request).execute();
                        if(response.body() != null){
                            String getJson = getNetData(response.body().string());
                            Log.d("HttpData","icashLog getJson => " + getJson);
                            setCallBack.func(getJson);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        setCallBack.func("null");
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        setCallBack.func("null");
                    }
                }
            }).start();
        }catch (NullPointerException e){
            e.printStackTrace();
            setCallBack.func("null");
        }
    }
}
