/*
 * Reports ad-attribution events to remote endpoints, using device ids, game, os, switches and URLs
 * inherited from DataUpload. loginUpload posts the device ids and saves the returned channel and
 * action_type through SPUtils, then calls checkActionConfig. That call fetches thresholds with a
 * signed request and sets ecpmNeed, videoNeed and isInitConfig. After that, each checkKeybehaviors
 * call counts one video and keeps the highest ecpm in persistent storage, and it calls
 * keybehaviorsUpload once both thresholds are met. Each network call runs on its own new thread
 * with a new OkHttpClient.
 */
package demo.game;

import android.util.Log;

import demo.MainActivity;
import demo.Utils.SPUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.springframework.util.DigestUtils;

public class CustomActionUpload extends DataUpload {

    private static String TAG="CustomActionManager::";

    /**
     * Default used until initActionConfig overwrites it from the server response.
     */
    private static double ecpmNeed=100;//必备ecpm达标项

    private static int videoNeed=10;//必备video个数达标项
    /**
     * Base URL from system property sy.monitorUrl, with a built-in fallback; loginUpload and
     * keybehaviorsUpload append paths to it, while initActionConfig uses ServerUrl.
     */
    private static  String URL=System.getProperty("sy.monitorUrl", "https://monitor.example/launch/api/advert/");

    /**
     * Becomes true only after a successful config response; until then checkKeybehaviors returns
     * at once and counts nothing.
     */
    private static boolean isInitConfig=false;
    /**
     * Only static members are used, so construction is refused.
     */
    public CustomActionUpload() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 登录回传
     */
    public static void loginUpload() {
        //开关关闭，不再进行网络请求等操作
        if (!istransformUpload){
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient okHttpClient = new OkHttpClient();
                MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
                //json 数据
                Map<String, Object> queryMap = new HashMap<>();
                // Ids that are empty strings are left out of the JSON body; game and os are always
                // sent.
                if (!imei.equals("")) {
                    queryMap.put("imei", imei);
                }
                if (!oaid.equals("")) {
                    queryMap.put("oaid", oaid);
                }
                if (!androidid.equals("")) {
                    queryMap.put("androidid", androidid);
                }
                if (!gaid.equals("")) {
                    queryMap.put("gaid", gaid);
                }
                queryMap.put("game",game);
                queryMap.put("os",os);

                try {
                    RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, new JSONObject(queryMap).toString());

                    String url = URL+"transform/upload";
                    Request request = new Request.Builder().url(url).post(body).build();
                    Call call = okHttpClient.newCall(request);
                    Response response = call.execute();
                    if(response.body()!=null){
                        String result=response.body().string();
                        //请求成功
                        if (result!=null){
                            Log.d(TAG,"登录回传转化成功  result："+result);
                           //获取渠道号,以及检测数据
                            Map<String, String> data=getHttpData(result);
                            if (!data.isEmpty()){
                                String action_channel=data.get("channel");//获取渠道号
                                String action_type=data.get("action_type");//获取行为类型

                                //本地保存渠道号，行为类型action_type
                                setActionChannel(action_channel);
                                setActionType(action_type);
                                // Runs on this background thread and starts yet another thread for
                                // the config request.
                                checkActionConfig();//检测配置
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * 检测配置
     */
    public static void checkActionConfig(){
        //开关关闭，不再进行网络请求等操作
        if (!iscustomActionUpload){
            return;
        }
        String action_channel=getActionChannel();//获取渠道号
        String action_type=getActionType();//获取行为类型
        Log.d(TAG,"检测配置  action_channel："+action_channel+" action_type："+action_type);
        // The getters return "" when nothing was saved, so the config request waits until
        // loginUpload has stored both values.
        if (!action_channel.equals("")&&!action_type.equals("")){
            initActionConfig(action_channel,action_type);
        }
    }


    /**
     * 检测关键行为回传
     */
    public static void checkKeybehaviors(double ecpm){
        if (!isInitConfig){
            return;
        }

        try {
             Log.d(TAG,"检测关键行为上传 ecpm: "+ecpm);

            //检测video数量
            int video=getVideoNum();
            // The upload can fire only on the call that makes the count exactly videoNeed. With
            // videoNeed 10, a stored 9 becomes 10 and may upload, a stored 10 becomes 11 with no
            // upload, and from 11 on the method returns here. If ecpm is still short at the tenth
            // view, later views no longer trigger an upload.
            if (videoNeed<video){
                return;//已超过所需次数，不再计数
            }
            //本地存储video
            video++;
            setVideoNum(video);

            //取本次与已存储ecpm中的较高值
            double ecpmOld=getEcpm();
            if (ecpm>ecpmOld){
                //本地存储高ecpm
                setEcpm(ecpm);
            }else {
                ecpm=ecpmOld;
            }

            if (ecpmNeed<=ecpm&&videoNeed==video){
                Log.d(TAG,"检测关键行为上传 达标 ecpm:"+ecpm+" video:"+video);
                keybehaviorsUpload();
            }else {
                if (ecpmNeed>ecpm)
                    Log.d(TAG,"检测关键行为上传 ecpm未达标 now:"+ecpm+" need:"+ecpmNeed);
                if (videoNeed>video)
                    Log.d(TAG,"检测关键行为上传 video未达标 now:"+video+" need:"+videoNeed);
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d(TAG,"检测关键行为上传 Exception "+e);
        }
    }


    /**
     * 初始化配置
     */
    private static void initActionConfig(final String action_channel,final String action_type){
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient okHttpClient = new OkHttpClient();
                MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
                //sign
                String strSign=String.format("os=%d&game=%s&channel=%s&action_type=%s&key=%s",os,game,action_channel,action_type,signKey);
                // getBytes uses the platform default charset (UTF-8 on Android) before hex MD5
                // hashing.
                String sign=DigestUtils.md5DigestAsHex(strSign.getBytes());//md5(os + game + channel + action_type + signKey)

                //json 数据
                Map<String, Object> queryMap = new HashMap<>();
                queryMap.put("game",game);
                queryMap.put("os",os);
                queryMap.put("channel",action_channel);
                queryMap.put("action_type",action_type);
                queryMap.put("sign",sign);

                try {
                    RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, new JSONObject(queryMap).toString());
                    String url = ServerUrl+"ocean/actionConfig";
                    Request request = new Request.Builder().url(url).post(body).build();
                    Call call = okHttpClient.newCall(request);
                    Response response = call.execute();
                    if(response.body()!=null){
                        String result=response.body().string();
                        //请求成功
                        if (result!=null){
                            Log.d(TAG,"initActionConfig  result "+result);
                            //获取达标配置
                            Map<String, String> data=getHttpData(result);
                            if (!data.isEmpty()){
                                // A missing key makes toString throw, which the handler below
                                // catches, leaving isInitConfig false. If only the video value
                                // fails to parse, ecpmNeed has already been updated.
                                String ecpm_need=data.get("custom_action_ecpm").toString();//获取ecpm达标项
                                String video_need=data.get("custom_action_video").toString();//获取video个数达标项
                                ecpmNeed=Double.parseDouble(ecpm_need);
                                videoNeed=Integer.parseInt(video_need);
                                //初始化配置成功
                                isInitConfig=true;
                                Log.d(TAG,"initActionConfig  ecpmNeed:"+ecpmNeed+" videoNeed:"+videoNeed);
                            }else {
                                Log.d(TAG,"initActionConfig  data is null");
                            }

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG,"initActionConfig  IOException:"+e);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG,"initActionConfig  Exception:"+e);
                }
            }
        });
        thread.start();
    }

    /**
     * 关键行为回传
     */
    private static void keybehaviorsUpload(){

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient okHttpClient = new OkHttpClient();
                MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
                //json 数据
                Map<String, Object> queryMap = new HashMap<>();
                if (!imei.equals("")) {
                    queryMap.put("imei", imei);
                }
                if (!oaid.equals("")) {
                    queryMap.put("oaid", oaid);
                }
                if (!androidid.equals("")) {
                    queryMap.put("androidid", androidid);
                }
                if (!gaid.equals("")) {
                    queryMap.put("gaid", gaid);
                }
                queryMap.put("game",game);
                queryMap.put("os",os);

                try {
                    Log.d(TAG,"关键行为上传开始  map"+queryMap);
                    RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, new JSONObject(queryMap).toString());

                    String url = URL+"ocean/customAction";
                    Request request = new Request.Builder().url(url).post(body).build();
                    Call call = okHttpClient.newCall(request);
                    Response response = call.execute();
                    if(response.body()!=null){
                        String result=response.body().string();
                        //请求成功
                        if (result!=null){
                            Log.d(TAG,"关键行为上传成功  result"+result);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~本地存储~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ 变现的ecpm值 ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~


    /**
     * ecpm存
     * @param max_ecpm
     */
    private static void setEcpm(double max_ecpm) {
        // Stored as text such as "120.0"; getEcpm parses it back and treats a missing or empty
        // value as 0.
        SPUtils.put(MainActivity.m_mainActivity, "ecpm", max_ecpm + "");
    }

    /**
     * ecpm取
     *
     */
    private static double getEcpm() {
        Object object = SPUtils.get(MainActivity.m_mainActivity, "ecpm", "");
        String str = object != null && !object.equals("") ? object.toString() : "0";
        return Double.parseDouble(str);
    }

    //存视频次数
    private static void setVideoNum(int video) {
        // Stored as an int; getVideoNum casts the stored object straight to int, so a value of
        // another type throws, and checkKeybehaviors catches that.
        SPUtils.put(MainActivity.m_mainActivity, "video", video);
    }

    //取视频次数
    private static int getVideoNum() {
        Object object = SPUtils.get(MainActivity.m_mainActivity, "video", 0);
        return object != null ? (int) object : 0;
    }
    //存渠道号
    private static void setActionChannel(String action_channel) {
        SPUtils.put(MainActivity.m_mainActivity, "action_channel", action_channel);
    }
    //取渠道号
    private static String getActionChannel() {
        Object object = SPUtils.get(MainActivity.m_mainActivity, "action_channel", "");
        // Cast directly to String; "" comes back when nothing has been saved.
        return object != null ? (String) object : "";
    }
    //存渠道号类型 action_type
    private static void setActionType(String action_type) {
        SPUtils.put(MainActivity.m_mainActivity, "action_type", action_type);
    }

    //取渠道号类型 action_type
    private static String getActionType() {
        Object object = SPUtils.get(MainActivity.m_mainActivity, "action_type", "");
        return object != null ? (String) object : "";
    }


}
