// Stand-in for Baidu Frontia's FrontiaAuthorization: signs in a local account per media type, with no remote service.
package com.baidu.frontia.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.frontia.FrontiaUser;

import java.util.HashSet;
import java.util.Set;

public class FrontiaAuthorization {
	private static final int ERROR_NOT_AUTHORIZED = 1;

	public enum MediaType {
		SINAWEIBO("sinaweibo", "新浪微博用户"),
		QZONE("qqdenglu", "QQ用户");

		private final String mediaName;
		private final String userName;

		MediaType(String mediaName, String userName) {
			this.mediaName = mediaName;
			this.userName = userName;
		}

		@Override
		public String toString() {
			return mediaName;
		}
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	// Touched only on the main looper.
	private final Set<MediaType> authorized = new HashSet<>();

	public void enableSSO(String mediaType, String appKey) {
		// There is no SSO client here; sign-in is always local.
	}

	public void authorize(Activity activity, final String mediaType,
			final FrontiaAuthorizationListener.AuthorizationListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MediaType media = find(mediaType);
				if (media == null) {
					listener.onFailure(ERROR_NOT_AUTHORIZED, "unknown media type: " + mediaType);
					return;
				}
				authorized.add(media);
				listener.onSuccess(new FrontiaUser(media.mediaName + "_local", media.userName));
			}
		});
	}

	public void getUserInfo(final String mediaType,
			final FrontiaAuthorizationListener.UserInfoListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MediaType media = find(mediaType);
				if (media == null || !authorized.contains(media)) {
					listener.onFailure(ERROR_NOT_AUTHORIZED, "not authorized: " + mediaType);
					return;
				}
				listener.onSuccess(new FrontiaUser.FrontiaUserDetail(media.mediaName + "_local",
						media.userName, ""));
			}
		});
	}

	private static MediaType find(String mediaType) {
		for (MediaType media : MediaType.values()) {
			if (media.mediaName.equals(mediaType)) {
				return media;
			}
		}
		return null;
	}
}
