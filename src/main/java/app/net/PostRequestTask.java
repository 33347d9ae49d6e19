package app.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.login.AppUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * 헤더는 POST로 설장해야 하며,
 * Body에서 키-값 쌍은
 * String-String 쌍만 신경써서 보낼 것
 */
public class PostRequestTask extends AsyncTask<String, String, String> {

    public String url;
    public PostCallback callback;
    public Context context;

    public PostRequestTask(Context context, String url, PostCallback postCallback) {
        this.url = url;
        this.callback = postCallback;
        this.context = context;
    }

    //PostTask가 생성되고 이 코드가 실행되기 전에 실행됨
    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    //onPreExecute가 끝난 후에 쓰레드 형태로 실행됨
    //실제 통신 코드가 있다.
    @Override
    public String doInBackground(String... objects) {
        // Params are read as alternating key, value strings; an odd count makes the pairing loop
        // read one past the end.
        String[] postParams = objects;

        // Without a network connection the task returns "ERR" without touching the params or the
        // URL.
        if (AppUtils.isNetworkConnected(context)) {
            // Any null key or value aborts the whole request; onPostExecute then maps the null
            // result to "ERR".
            for (int i = 0; i < postParams.length; i++) {
                if (postParams[i] == null) {
                    Log.e("SendPostRequest", "Given Parameter is null");
                    return null;
                }
            }

            //Response를 저장하는 변수
            StringBuilder response = new StringBuilder("");

            // An IOException is printed and the task returns "ERR", the same marker used when
            // there is no network.
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(ServerOrigin.apply(this.url)).openConnection();
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Build Parameter
                StringBuilder postParam = new StringBuilder();
                // The loop index moves twice per pass, once inside the append, so params
                // {"a","1","b","2"} become "a=1&b=2".
                for (int i = 0; i < postParams.length; i++) {
                    postParam.append(i == 0 ? "" : "&").append(URLEncoder.encode(postParams[i++], "UTF-8"))
                            .append("=").append(URLEncoder.encode(postParams[i], "UTF-8"));
                }

                //Request Body생성
                byte[] postBody = postParam.toString().getBytes(Charset.forName("UTF-8"));
                // The length is counted in UTF-8 bytes, not chars, so it matches the body written
                // below.
                conn.setRequestProperty("Content-Length", Integer.toString(postBody.length));

                //Request Sending
                DataOutputStream dataOutputStream = new DataOutputStream(conn.getOutputStream());
                dataOutputStream.write(postBody);
                dataOutputStream.flush();
                dataOutputStream.close();

                // 요청을 보낸다.
                conn.connect();

                //Response Encoding
                InputStream responseStream = conn.getInputStream();
                // The reader uses the platform default charset, and readLine drops line breaks, so
                // a multi-line reply arrives joined into one string.
                BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));

                String line = null;
                while ((line = br.readLine()) != null) {
                    response.append(line);  //Response Stream을 문자열로 인코딩하여 추가
                }

                //스트림 닫기
                br.close();
                responseStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return "ERR";
            }

            //응답 저장된 문자열 출력
            return response.toString();
        } else {
            return "ERR";
        }
    }

    //doInBackground가 완료된 후에 실행
    @Override
    public void onPostExecute(String o) {
        String response = o;
        super.onPostExecute(response);

        // A null result becomes "ERR", so callbacks never see null and cannot tell a null
        // parameter from no network.
        if(response == null) response = "ERR"; //응답과 오류를 알려줌
        callback.onResponse(response);
    }

    public interface PostCallback {
        void onResponse(String response);
    }
}
