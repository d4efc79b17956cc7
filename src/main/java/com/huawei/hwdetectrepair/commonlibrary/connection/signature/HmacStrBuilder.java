package com.huawei.hwdetectrepair.commonlibrary.connection.signature;

import com.huawei.hwdetectrepair.commonlibrary.Log;
import com.huawei.hwdetectrepair.commonlibrary.utils.NullUtil;

import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * 生成Hamc参数
 *
 */
public class HmacStrBuilder {
    private static final String TAG = "HmacStrBuilder";

    private static final String DEFAULT_CHARSET = "utf-8";

    private static final String EMPTY_STRING = "";

    private static final char AND = '&';

    private static final char EQUALS = '=';

    private static final String TYPE_POST = "POST";

    private static final int INIT_BUFFER_SIZE = 512;

    private HmacStrBuilder() {
    }

    /**
     * 构建待签名字符串并使用北向对应渠道ID和秘钥生成签名
     *
     * @param urlPath   请求的URL路径
     * @param channelId 渠道ID
     * @param secretKey 与channelId配对的渠道秘钥
     * @param content   待签名的内容
     * @param timestamp 时间戳
     * @return Hmac签名结果
     * @throws GeneralSecurityException 加密过程异常
     */
    public static String getAprPostSign(String urlPath, String channelId, byte[] secretKey, String content,
                                        long timestamp) throws GeneralSecurityException {
        // If NullUtil reports the key missing, the result is an empty string rather than an
        // exception, so callers must treat "" as no signature.
        if (NullUtil.isNull(secretKey)) {
            Log.e(TAG, "no channel secret, failed to generate signature");
            return EMPTY_STRING;
        }
        StringBuilder signContent = new StringBuilder(INIT_BUFFER_SIZE);
        // The field order and separators are fixed, e.g. POST&/path&body&appID=42&timestamp=1700;
        // any change to either gives a different signature.
        signContent.append(TYPE_POST).append(AND).
                append(urlPath).append(AND).
                append(content).append(AND).
                append("appID" + EQUALS + channelId).append(AND).
                append("timestamp" + EQUALS + timestamp);
        String hmacSha256 = HmacUtil.digest2Base64(signContent.toString(), secretKey);
        // The caller's key array is zeroed here, so the same array cannot sign a second request.
        Arrays.fill(secretKey, (byte) 0);
        return hmacSha256;
    }
}
