package com.gallerel.xiyijiang.callback;

import com.gallerel.xiyijiang.bean.LzyResponse;
import com.gallerel.xiyijiang.bean.LzyResponse2;
import com.gallerel.xiyijiang.bean.OutLoginError;
import com.gallerel.xiyijiang.utils.Convert;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.callback.AbsCallback;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base callback of the app's requests: converts the JSON body with Gson into the type argument
 * of the subclass (the envelope LzyResponse or LzyResponse2). An envelope whose result is not
 * {@link #RESULT_OK} becomes an error: its message is the JSON {code, result, info, data} that
 * HttpExceptionUtils reads back into HttpErrorException, so onError shows the server's info.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    /** result of a successful answer. */
    public static final int RESULT_OK = 0;
    /** result of an answer to a session that was logged out elsewhere (forced logout). */
    public static final int RESULT_OUT_LOGIN = -101;

    private Type type;

    public JsonCallback() {
    }

    public JsonCallback(Type type) {
        this.type = type;
    }

    public JsonCallback(Class<T> clazz) {
        this.type = clazz;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        Type target = type != null ? type : findTypeArgument(getClass());
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        try {
            if (target == String.class) {
                @SuppressWarnings("unchecked")
                T text = (T) body.string();
                return text;
            }
            JsonElement tree = JsonParser.parseReader(new JsonReader(body.charStream()));
            if (isVoidEnvelope(target) && tree.isJsonObject()) {
                // LzyResponse<Void>: whatever data the answer carries is not read.
                tree.getAsJsonObject().remove("data");
            }
            T data = Convert.create().fromJson(tree, target);
            checkResult(data, tree);
            return data;
        } finally {
            response.close();
        }
    }

    private static boolean isVoidEnvelope(Type type) {
        if (!(type instanceof ParameterizedType)) {
            return false;
        }
        ParameterizedType p = (ParameterizedType) type;
        Type raw = p.getRawType();
        return (raw == LzyResponse.class || raw == LzyResponse2.class) && p.getActualTypeArguments()[0] == Void.class;
    }

    /**
     * Throws for an envelope whose result is not RESULT_OK. A forced logout is also posted as an
     * OutLoginError event, which the home screen handles. The data a refusal carries (e.g. the
     * member that already has the phone, AddMemberActivity's ExistingBean) goes with it.
     */
    private static void checkResult(Object data, JsonElement tree) {
        int result;
        String info;
        long lt;
        if (data instanceof LzyResponse) {
            LzyResponse<?> r = (LzyResponse<?>) data;
            result = r.result;
            info = r.info;
            lt = r.lt;
        } else if (data instanceof LzyResponse2) {
            LzyResponse2<?> r = (LzyResponse2<?>) data;
            result = r.result;
            info = r.info;
            lt = r.lt;
        } else {
            return;
        }
        if (result == RESULT_OK) {
            return;
        }
        if (result == RESULT_OUT_LOGIN) {
            EventBus.getDefault().post(new OutLoginError(result, lt));
        }
        JsonObject error = new JsonObject();
        error.addProperty("code", result);
        error.addProperty("result", result);
        error.addProperty("info", info == null ? "" : info);
        if (tree.isJsonObject() && tree.getAsJsonObject().has("data")) {
            error.add("data", tree.getAsJsonObject().get("data"));
        }
        throw new IllegalStateException(error.toString());
    }

    /**
     * The actual type given for JsonCallback's T, looked up from the subclass: for
     * {@code new DialogCallback<LzyResponse<X>>(this) {}} it is {@code LzyResponse<X>}.
     */
    private static Type findTypeArgument(Class<?> clazz) {
        Class<?> c = clazz;
        while (c != null && c != Object.class) {
            Type generic = c.getGenericSuperclass();
            if (generic instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
                if (!(arg instanceof java.lang.reflect.TypeVariable)) {
                    return arg;
                }
            }
            c = c.getSuperclass();
        }
        throw new IllegalStateException("没有填写泛型参数: " + clazz.getName());
    }
}
