/*
 * Builds statistics request URLs and the bodies they carry. generateParamString joins a map into a
 * key=value&... string. generateURL adds a type-specific suffix to that string and runs it through
 * encodeUrlParams, which can gzip the bytes, then adds key bytes to them and Base64-encodes the
 * result. It then prefixes a host chosen by BipAPPType. buildErrorLog takes another path: it
 * Base64-encodes an error text and appends an MD5 over that text plus a fixed salt, and
 * needUrlEncode flags values that would break the joined query string.
 */
package com.ixraren.statistic.utils;

import android.text.TextUtils;

import com.ixraren.protocols.utils.DnsUtil;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.apache.common.codec.binary.Base64;
import com.ixraren.statistic.bip.parameters.BipAPPType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPOutputStream;

import textutil.LogTextBuilder;

public class CountLogUtil {

	/**
	 * build error log
	 */
	public static String buildErrorLog(String errorReason) {
		// Starts empty, so a null or empty reason still yields a URL; its data part is then empty
		// and its md5 covers only the salt.
		String data = "";
		if (!TextUtils.isEmpty(errorReason)) {
			try {
				data = Base64.encodeBase64String(errorReason.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		String host_error = DnsUtil.ChangeUrlIpStrategy(CountLogConstant.HOST_ERROR);
		// The digest covers the Base64 text rather than the raw reason, followed by the fixed
		// salt, so the receiver must hash the exact data value it gets.
		String md5_encode = MD5Utils.MD5_32(data + "YOUR_MD5_SALT");
		// The host is joined directly to "data=" with no '?' or '&' added here, giving host +
		// "data=<base64>&md5=<digest>".
		return host_error + "data=" + data + "&md5=" + md5_encode;
	}

	/**
	 * Optionally gzips the params, adds the key bytes cyclically to them and Base64-encodes the result.
	 */
	public static String encodeUrlParams(String urlParams, String key, boolean enableGZIP) {
		byte[] params;
		try {
			params = urlParams.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Falls back to the platform default charset, which may encode non-ASCII text
			// differently from UTF-8.
			params = urlParams.getBytes();
		}
		// Compression runs before the key bytes are added, so undoing the encoding means
		// Base64-decoding, subtracting the key bytes and only then gunzipping.
		if (enableGZIP) {
			byte[] bytes_after_gzip = null;
			try {
				bytes_after_gzip = gzip(params);
			} catch (IOException e) {
				e.printStackTrace();
				// If gzip fails, the uncompressed bytes go on through the key step, and the caller
				// gets no sign that compression was skipped.
				bytes_after_gzip = params;
			}
			params = bytes_after_gzip;
		}

		byte[] byte_key;
		try {
			// ISO-8859-1 turns each char below 256 into exactly one byte, so for such keys the
			// byte key has as many entries as the string has chars.
			byte_key = key.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			byte_key = key.getBytes();
		}
		int key_len = byte_key.length;
		// The key byte is added to each param byte and repeats through i % key_len: with a
		// two-byte key, indices 0, 1 and 2 use key bytes 0, 1 and 0.
		for (int i = 0; i < params.length; i++) {
			byte xor = byte_key[i % key_len];
			// Byte addition wraps modulo 256: a param 'a' (97) plus a key byte 'k' (107) gives
			// 204, which is stored as -52.
			params[i] += xor;
		}
		return Base64.encodeBase64String(params);
	}

	/**
	 * Entries appear in the map's iteration order, and values are not URL-encoded here, so callers
	 * can check values with needUrlEncode first.
	 */
	public static String generateParamString(Map<String, String> params) {
		LogUtils.i("StatisticsManager", "[CountLogUtil][generateParamString] generateParamString parameter String with map begin ----");
		StringBuffer sBuffer = new StringBuffer();
		Iterator iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry item = (Entry) iterator.next();
			String key = (String) item.getKey();
			String value = (String) item.getValue();
			// An entry with a null key or value is left out entirely rather than written as an
			// empty pair.
			if (key == null || value == null) {
				continue;
			}
			sBuffer.append(key);
			sBuffer.append('=');
			sBuffer.append(value);
			sBuffer.append('&');
		}

		StringBuilder realParams = new StringBuilder();
		// Drops the trailing '&': {a=1, b=null, c=2} builds "a=1&c=2&" and returns "a=1&c=2". For
		// an empty map, Math.max turns the end index -1 into 0, so the result is "" and substring
		// does not throw.
		realParams.append(sBuffer.toString().substring(0, Math.max(0, sBuffer.length() - 1)));
		LogUtils.i("StatisticsManager", "[CountLogUtil][generateParamString] real params String:" + realParams.toString());
		return realParams.toString();
	}

	public static String generateURL(BipAPPType type, String target, int model) {
		String tmpHost = null;
		// Defaulting a null type to OTT_BOX also keeps the switch below from throwing on null.
		if (type == null) {
			type = BipAPPType.OTT_BOX;
		}
        switch (type) {
            case OTT_BOX:
                tmpHost = CountLogConstant.HOST_OTT_BOX;
                break;
            case SMART_IPAD:
                tmpHost = CountLogConstant.HOST_SMART_IPAD;
                break;
            // Any BipAPPType value other than SMART_IPAD shares the OTT_BOX host.
            default:
                tmpHost = CountLogConstant.HOST_OTT_BOX;
                break;
        }
		
		String base64_target = null;
		String base64_encode = null;
		String encrypt_str = null;
		if (type == BipAPPType.SMART_IPAD) {
            // Model 4 appends "&A=4"; every other model value appends "&A=3".
            base64_target = LogTextBuilder.concat(target, model == 4 ? "&A=4" : "&A=3");
            encrypt_str = "YOUR_IPAD_PARAMS_KEY";
            base64_encode = encodeUrlParams(base64_target, encrypt_str, false);
        } else {
            base64_target = LogTextBuilder.concat(target, "&t=9");
            encrypt_str = "YOUR_OTT_PARAMS_KEY";
            base64_encode = encodeUrlParams(base64_target, encrypt_str, false);
        }
		LogUtils.i("StatisticsManager", "[CountLogUtil][generateURL] base64_target:" + base64_target);
		LogUtils.i("StatisticsManager", "[CountLogUtil][generateURL] base64_encode:" + base64_encode);
		LogUtils.i("StatisticsManager", "[CountLogUtil][generateURL] base64_decode:" + Base64.decodeBase64(base64_encode).toString());
		// The encoded text follows the host directly, with no separator.
		return tmpHost + base64_encode;
	}

    /**
     * GZIP-compresses the input.
     */
    public static byte[] gzip(byte[] input) throws IOException {
        // A null input gives null instead of an empty GZIP stream.
        if (input == null) return null;

        byte[] result = null;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream zos = new GZIPOutputStream(bos);

        ByteArrayInputStream bais = new ByteArrayInputStream(input);

        // Copies the input in 8 KB chunks into the compressing stream.
        byte[] temp = new byte[1024 * 8];
        int size = 0;

        while ((size = bais.read(temp, 0, temp.length)) != -1) {
            zos.write(temp, 0, size);
        }

        // finish writes the remaining compressed data and the GZIP trailer into bos; without it,
        // toByteArray would return a truncated stream.
        zos.finish();

        result = bos.toByteArray();

        bos.close();
        zos.close();
        bais.close();

        return result;
    }

	/**
	 * True when value holds '%', '&' or '=': "a=b" gives true and "abc" gives false. Each of these
	 * would change how a string from generateParamString is split or decoded.
	 */
	public static boolean needUrlEncode(String value) {
		boolean result = false;
		
		if (value.indexOf('%') >= 0) {
			result = true;
		} else if (value.indexOf('&') >= 0) {
			result = true;
		} else if (value.indexOf('=') >= 0) {
			result = true;
		}
		
		return result;
	}

}
