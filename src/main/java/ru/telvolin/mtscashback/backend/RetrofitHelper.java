/*
 * Turns a failed Retrofit response into an ErrorData. getStatusError reads the error body as text
 * and parses it as JSON with Gson. When the body is absent, empty, unreadable or malformed, it
 * builds an ErrorData from the HTTP status code and message instead. The final null check means
 * callers never receive null.
 */
package ru.telvolin.mtscashback.backend;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Response;

import ru.telvolin.mtscashback.mvp.models.ErrorCodeData;
import ru.telvolin.mtscashback.mvp.models.ErrorData;

/**
 * Класс для обработки ошибок бекенда
 */
public class RetrofitHelper {
    private static final String TAG = "RetrofitHelper"; //NON-NLS
    public RetrofitHelper(){}

    /**
     * метод десериализации ответа с ошибкой
     * @param response ответ бекенда
     * @return {@link ErrorData}
     */
    public static ErrorData getStatusError(Response response) {
        ErrorData errorData = null;

        ResponseBody errorBody = response.errorBody();
        if(errorBody != null){
            try {
                BufferedSource s = errorBody.source();
                if(s != null) {
                    // Asks the source to buffer until the body is exhausted, so the buffer holds
                    // the whole error body before it is read.
                    s.request(Long.MAX_VALUE);
                    Buffer buffer = s.buffer();

                    Charset charset = Charset.forName("UTF-8"); //$NON-NLS-1$
                    MediaType contentType = errorBody.contentType();
                    if (contentType != null) {
                        // The charset declared in the content type wins; UTF-8 is used only when
                        // the content type is missing or names none.
                        charset = contentType.charset(Charset.forName("UTF-8"));
                    }

                    // Reading from a clone leaves the buffered bytes in place, so the body can
                    // still be read elsewhere afterwards.
                    String data = buffer.clone().readString(charset);
                    if(!TextUtils.isEmpty(data)) {
                        Gson gson = new GsonBuilder().create();
                        try {
                            errorData = gson.fromJson(data, ErrorData.class);
                        }catch (JsonSyntaxException e){
                            Log.e(TAG, String.format("getStatusError: %s", e.getMessage()));  //$NON-NLS-1$
                            errorData = new ErrorData(response.code(), response.message(), new ErrorCodeData(response.code()));
                        }
                    }
                }
            } catch (Exception e){
                // Any other failure, such as an I/O error while buffering, is only logged;
                // errorData stays null and the fallback below fills it.
                Log.d(TAG, "Impossible to get StatusError stream", e);  //$NON-NLS-1$
            }
        }
        // Also reached when the body is empty, or when Gson maps the text to null, as it does for
        // a body holding just null.
        if(errorData == null){
            Log.d(TAG, "Somthing go terrible wrong");  //$NON-NLS-1$
            errorData = new ErrorData(response.code(), response.message(), new ErrorCodeData(response.code()));
        }
        return errorData;
    }

}
