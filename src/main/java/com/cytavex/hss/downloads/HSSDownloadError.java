/*
 * Describes one download failure as an integer type code, an optional extra object and a map of
 * named details, which is filled step by step before the error is logged or reported. Callers
 * create it with a type, then add numbers, strings, a response payload or a whole request. Each
 * add call writes under a fixed key, so a later call with the same key replaces the earlier value.
 * toString turns the code into a label and the detail map into JSON for logs.
 */
package com.cytavex.hss.downloads;

import ch.boye.httpclientandroidlib.Header;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.utils.JSONUtils;
import com.cytavex.tools.requests.Request;
import com.cytavex.tools.security.utils.Base64;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializing an instance works only when extra and every value placed in infos are serializable,
 * because both are ordinary non-transient fields.
 */
public class HSSDownloadError implements Serializable {
	private static final long serialVersionUID = 4160060971707578940L;

	/**
	 * Type codes run from 0 to 22 with no value used twice, and toString has a label for each one.
	 */
	public static final int HSS_DOWNLOAD_ERROR_OTHER = 5;

	public static final int HSS_DOWNLOAD_ERROR_NETWORK = 1;

	public static final int HSS_DOWNLOAD_ERROR_WRONG_PARAMETERS = 8;

	public static final int HSS_DOWNLOAD_ERROR_FILE_ACCESS = 3;
	public static final int HSS_DOWNLOAD_ERROR_FILE_MISSING = 4;

	public static final int HSS_DOWNLOAD_ERROR_MEMORY = 2;

	public static final int HSS_DOWNLOAD_ERROR_PLAY_CODE = 6;

	public static final int HSS_DOWNLOAD_ERROR_PLAY_MESSAGE = 7;

	public static final int HSS_DOWNLOAD_ERROR_DATA_CORRUPTED = 0;

	/**
	 * DRM names are strings, kept apart from the integer type codes.
	 */
	public static final String HSS_DOWNLOAD_ERROR_DRM_WIDEVINE = "widevine";
	public static final String HSS_DOWNLOAD_ERROR_DRM_FAIRPLAY = "fairplay";
	public static final String HSS_DOWNLOAD_ERROR_DRM_PLAYREADY = "playready";
	public static final String HSS_DOWNLOAD_ERROR_DRM_AES = "aes";
	public static final String HSS_DOWNLOAD_ERROR_DRM_VERIMATRIX = "verimatrix";
	public static final String HSS_DOWNLOAD_ERROR_DRM_MARLIN = "marlin";

	public static final int HSS_DOWNLOAD_ERROR_SLICE = 9;

	public static final int HSS_DOWNLOAD_ERROR_MAIN = 10;

	public static final int HSS_DOWNLOAD_ERROR_DRM_INFO_NOT_FOUND = 11;

	public static final int HSS_DOWNLOAD_ERROR_LICENSE_INSTALL_FAILED = 12;

	public static final int HSS_DOWNLOAD_ERROR_LICENSE_EXPIRED = 13;
	public static final int HSS_DOWNLOAD_ERROR_DRM_AGENT = 14;
	public static final int HSS_DOWNLOAD_ERROR_DRM_CERTIFICATES = 15;
	public static final int HSS_DOWNLOAD_ERROR_FINGERPRINT = 16;
	public static final int HSS_DOWNLOAD_ERROR_PUBLIC_KEY_MISSING = 17;
	public static final int HSS_DOWNLOAD_ERROR_DRM_NOT_SUPPORTED = 18;
	public static final int HSS_DOWNLOAD_ERROR_DEVICE_BLOCKED = 19;
	public static final int HSS_DOWNLOAD_ERROR_LICENSE_REQUEST_FAILED = 20;
	public static final int HSS_DOWNLOAD_ERROR_DRM_KID_MISMATCH = 21;
	public static final int HSS_DOWNLOAD_ERROR_LICENSE_FORMAT_INVALID = 22;

	/**
	 * Keys of the infos map: addPayload and addRequest write the payload, url, redirected url,
	 * status code, response headers and nserror description keys themselves, and any other key is
	 * set through addNumber or addString.
	 */
	public static final String HSS_DOWNLOAD_ERROR_EXTRA_DOWNLOAD_ID = "download_id";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_URL = "url";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_REDIRECTED_URL = "redirected_url";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_STATUS_CODE = "status_code";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_RESPONSE_HEADERS = "response_headers";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_REQUEST_HEADERS = "request_headers";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_PAYLOAD = "payload";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_PAYLOAD_LENGTH = "payload_length";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_PAYLOAD_IS_BASE64_ENCODED = "payload_b64";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_NSERROR_CODE = "nserror_code";
	public static final String HSS_DOWNLOAD_ERROR_EXTRA_NSERROR_DOMAIN = "nserror_domain";
	public static final String HSS_DOWNLOAD_ERROR_EXTRA_NSERROR_DESCRIPTION = "nserror_description";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_PLAYCODE_ERROR = "playcode";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_DRM = "drm";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_STEP = "step";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_FILE_PATH = "file_path";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_FOLDER_PATH = "folder_path";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_CONTENT_URL = "content_url";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_AVAILABLE_SPACE = "available_space";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_DETAILS = "details";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_DRM_CUSTOM_DATA = "drm_custom_data";

	public static final String HSS_DOWNLOAD_ERROR_EXTRA_DRM_CHALLENGE = "drm_challenge";

	public static final String HSS_DOWNLOAD_ERROR_STEP_EXTRA_FILE = "extraFile";

	public static final String HSS_DOWNLOAD_ERROR_STEP_MAIN = "mainFile";

	public static final String HSS_DOWNLOAD_ERROR_STEP_SLICE = "sliceFile";

	public static final String HSS_DOWNLOAD_ERROR_STEP_LICENSE = "license";

	public static final String HSS_DOWNLOAD_ERROR_STEP_MANIFEST = "manifest";

	public static final String HSS_DOWNLOAD_ERROR_STEP_SEGMENTS = "segments";

	public static final String HSS_DOWNLOAD_ERROR_STEP_PLAY_TOKEN = "token";

	public int type;
	public Object extra;
	/**
	 * Both constructors create an empty map here, so the add methods can write without a null
	 * check; its values mix boxed numbers, Booleans, Strings and a nested header map, depending on
	 * which method wrote them.
	 */
	public HashMap<String, Object> infos;

	public HSSDownloadError(int type) {
		this.infos = new HashMap<String, Object>();
		this.type = type;
	}

	/**
	 * extra is stored as given, may be null, and is not part of the toString output.
	 */
	public HSSDownloadError(int type, Object extra) {
		this.infos = new HashMap<String, Object>();
		this.type = type;
		this.extra = extra;
	}

	/**
	 * The value is boxed as a Long, so readers of infos see a Long even for small numbers.
	 */
	public void addNumber(String key, long val) {
		infos.put(key, val);
	}

	public void addString(String key, String val) {
		// A null value is stored as the text <nil> rather than null, as addPayload does, so a key
		// added here always has a printable value.
		if (val == null) {
			val = "<nil>";
		}
		infos.put(key, val);
	}

	public void addPayload(byte[] payload) {
		// For a null payload the map gets <nil>, a false base64 flag and length 0, so all three
		// payload keys are set in every case.
		if (payload == null) {
			infos.put(HSS_DOWNLOAD_ERROR_EXTRA_PAYLOAD, "<nil>");
			infos.put(HSS_DOWNLOAD_ERROR_EXTRA_PAYLOAD_IS_BASE64_ENCODED, false);
			infos.put(HSS_DOWNLOAD_ERROR_EXTRA_PAYLOAD_LENGTH, 0);
		} else {
			try {
				// Only the first maxPayloadSizeForStats bytes are decoded, with the platform
				// default charset, while the stored length is the full size: a 5000-byte body with
				// a limit of 1024 keeps 1024 bytes of text and length 5000. The length is boxed as
				// an Integer, not as the Long that addNumber would store.
				String payloadStr = new String(payload, 0, Math.min(payload.length, HSSAgent.getInstance().getParams().maxPayloadSizeForStats));
				infos.put(HSS_DOWNLOAD_ERROR_EXTRA_PAYLOAD, payloadStr);
				infos.put(HSS_DOWNLOAD_ERROR_EXTRA_PAYLOAD_IS_BASE64_ENCODED, false);
				infos.put(HSS_DOWNLOAD_ERROR_EXTRA_PAYLOAD_LENGTH, payload.length);
			} catch (Exception e) {
				// If decoding throws, the same truncated byte range is Base64-encoded instead, and
				// the flag is set to true so a reader knows the text must be decoded.
				String payloadBase64Str = Base64.encodeBytes(payload, 0, Math.min(payload.length, HSSAgent.getInstance().getParams().maxPayloadSizeForStats));
				infos.put(HSS_DOWNLOAD_ERROR_EXTRA_PAYLOAD, payloadBase64Str);
				infos.put(HSS_DOWNLOAD_ERROR_EXTRA_PAYLOAD_IS_BASE64_ENCODED, true);
				infos.put(HSS_DOWNLOAD_ERROR_EXTRA_PAYLOAD_LENGTH, payload.length);
			}
		}
	}

	public void addRequest(Request req) {
		// A null request adds nothing and leaves infos unchanged.
		if (req == null) {
			return;
		}
		// The URL is written even when it is null, while the redirected URL, a non-zero status
		// code and the headers below are each added only when present.
		infos.put(HSS_DOWNLOAD_ERROR_EXTRA_URL, req.getUrl());
		if (req.getRedirectedUrl() != null) {
			infos.put(HSS_DOWNLOAD_ERROR_EXTRA_REDIRECTED_URL, req.getRedirectedUrl());
		}
		if (req.getStatusCode() != 0) {
			infos.put(HSS_DOWNLOAD_ERROR_EXTRA_STATUS_CODE, req.getStatusCode());
		}
		if (req.getResponseHeaders() != null) {
			Header[] headers = req.getResponseHeaders();
			// Headers are flattened into a name-to-value map, so when a name appears more than
			// once the last header wins; an empty array still stores an empty map.
			Map<String, String> headersMap = new HashMap<String, String>();
			for (Header header : headers) {
				headersMap.put(header.getName(), header.getValue());
			}
			infos.put(HSS_DOWNLOAD_ERROR_EXTRA_RESPONSE_HEADERS, headersMap);
		}

		// status 3: the request ended in error
		if (req.getRequestStatus() == Request.STATUS_ERROR && req.getRequestErrorMessage() != null) {
			// This is written only when both conditions hold; otherwise any description set
			// earlier through addString is kept.
			infos.put(HSS_DOWNLOAD_ERROR_EXTRA_NSERROR_DESCRIPTION, req.getRequestErrorMessage());
		}
	}

	@Override
	public String toString() {
		// Starts at OTHER so any code without a case, such as 99, prints as OTHER(99); the number
		// in parentheses is always the raw type.
		String typeStr = "OTHER";
		switch (type) {
			case HSS_DOWNLOAD_ERROR_DATA_CORRUPTED:
				typeStr = "DATA_CORRUPTED";
				break;
			case HSS_DOWNLOAD_ERROR_DRM_AGENT:
				typeStr = "DRM_AGENT";
				break;
			case HSS_DOWNLOAD_ERROR_DRM_CERTIFICATES:
				typeStr = "DRM_CERTIFICATES";
				break;
			case HSS_DOWNLOAD_ERROR_DRM_INFO_NOT_FOUND:
				typeStr = "DRM_INFO_NOT_FOUND";
				break;
			case HSS_DOWNLOAD_ERROR_FILE_ACCESS:
				typeStr = "FILE_ACCESS";
				break;
			case HSS_DOWNLOAD_ERROR_FILE_MISSING:
				typeStr = "FILE_MISSING";
				break;
			case HSS_DOWNLOAD_ERROR_FINGERPRINT:
				typeStr = "FINGERPRINT";
				break;
			case HSS_DOWNLOAD_ERROR_LICENSE_EXPIRED:
				typeStr = "LICENSE_EXPIRED";
				break;
			case HSS_DOWNLOAD_ERROR_LICENSE_INSTALL_FAILED:
				typeStr = "LICENSE_INSTALL_FAILED";
				break;
			case HSS_DOWNLOAD_ERROR_MAIN:
				typeStr = "MAIN";
				break;
			case HSS_DOWNLOAD_ERROR_MEMORY:
				typeStr = "MEMORY";
				break;
			case HSS_DOWNLOAD_ERROR_NETWORK:
				typeStr = "NETWORK";
				break;
			case HSS_DOWNLOAD_ERROR_OTHER:
				typeStr = "OTHER";
				break;
			case HSS_DOWNLOAD_ERROR_PLAY_CODE:
				typeStr = "PLAY_CODE";
				break;
			case HSS_DOWNLOAD_ERROR_PLAY_MESSAGE:
				typeStr = "PLAY_MESSAGE";
				break;
			case HSS_DOWNLOAD_ERROR_PUBLIC_KEY_MISSING:
				typeStr = "PUBLIC_KEY_MISSING";
				break;
			case HSS_DOWNLOAD_ERROR_SLICE:
				typeStr = "SLICE";
				break;
			case HSS_DOWNLOAD_ERROR_WRONG_PARAMETERS:
				typeStr = "WRONG_PARAMETER";
				break;
			case HSS_DOWNLOAD_ERROR_DRM_NOT_SUPPORTED:
				typeStr = "DRM_NOT_SUPPORTED";
				break;
			case HSS_DOWNLOAD_ERROR_DEVICE_BLOCKED:
				typeStr = "DEVICE_BLOCKED";
				break;
			case HSS_DOWNLOAD_ERROR_LICENSE_REQUEST_FAILED:
				typeStr = "LICENSE_REQUEST_FAILED";
				break;
			case HSS_DOWNLOAD_ERROR_DRM_KID_MISMATCH:
				typeStr = "DRM_KID_MISMATCH";
				break;
			case HSS_DOWNLOAD_ERROR_LICENSE_FORMAT_INVALID:
				typeStr = "LICENSE_FORMAT_INVALID";
				break;
			default:
				break;
		}
		String infosStr = "";
		// If JSON conversion throws, the exception is dropped and the details part stays empty, so
		// this step cannot make toString throw.
		try {
			infosStr = JSONUtils.mapToJson(infos).toString();
		} catch (Exception e) {
		}
		// Example: a type 1 error prints HSSDownloadError NETWORK(1) - followed by the JSON of
		// infos.
		return "HSSDownloadError " + typeStr + "(" + type + ") - " + infosStr;
	}
}
