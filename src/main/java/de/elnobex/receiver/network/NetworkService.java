/*
 * Builds the two Retrofit clients the app uses: one for the directory service under its /2.2/ path
 * and one for the pairing backend. Both share one Gson instance set up with custom type adapters.
 * Both OkHttp clients run this class as an interceptor, so every request gets a fresh
 * X-Authentication signature and user agent headers. The signature mixes the IP from setIp, the
 * clock offset from setRemoteTime, the locale, a device id and a resource string, so those setters
 * affect all later requests.
 */
package de.elnobex.receiver.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.elnobex.receiver.R;
import de.elnobex.receiver.ReceiverApp;
import de.elnobex.receiver.models.Collection;
import de.elnobex.receiver.models.Id;
import de.elnobex.receiver.models.Relations;
import de.elnobex.receiver.models.StationList;
import de.elnobex.receiver.network.adapter.CollectionTypeAdapter;
import de.elnobex.receiver.network.adapter.IdTypeAdapter;
import de.elnobex.receiver.network.adapter.RelationsTypeAdapter;
import de.elnobex.receiver.network.adapter.StationListTypeAdapter;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkService implements Interceptor {

	private final static HttpLoggingInterceptor.Level LOG_LEVEL = HttpLoggingInterceptor.Level.BASIC;

	/**
	 * These static fields read from ReceiverApp when the class loads, so the application instance
	 * must exist before NetworkService is first used.
	 */
	private final static String localUuid = Settings.Secure.getString(ReceiverApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	private NetworkAPI networkAPI;
	private ElnobexAPI elnobexAPI;
	private String ip;
	/**
	 * Seconds to add to the local clock to match the server. It stays -1 until setRemoteTime is
	 * called.
	 */
	private long mTimeDiff = -1L;
	private static final String AIRABLE_BASE_URL = ReceiverApp.getInstance().getString(R.string.directory_service_url);
	private static final String AIRABLE_BASE_URL_V2 = AIRABLE_BASE_URL + "/2.2/";

	NetworkService() {
		Log.e("NetworkService", "create Service");
		Gson gson = new GsonBuilder().registerTypeAdapter(StationList.class, new StationListTypeAdapter())
				.registerTypeAdapter(Relations.class, new RelationsTypeAdapter())
				.registerTypeAdapter(Id.class, new IdTypeAdapter())
				.registerTypeAdapter(Collection.class, new CollectionTypeAdapter())
				.setPrettyPrinting()
				.create();

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(AIRABLE_BASE_URL_V2)
				.client(getClient())
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
		networkAPI = retrofit.create(NetworkAPI.class);

		retrofit = new Retrofit.Builder()
				.baseUrl(ReceiverApp.getInstance().getString(R.string.pairing_backend_url))
				.client(getClient())
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
		elnobexAPI = retrofit.create(ElnobexAPI.class);
	}

	/**
	 * Each call builds a separate client, so the two Retrofit instances do not share a connection
	 * pool. This interceptor is added before the logger, so the logged request is the signed one.
	 */
	private OkHttpClient getClient() {
		// A call that stalls for 10 seconds fails instead of waiting forever.
		return new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.addInterceptor(this)
				.addInterceptor(new HttpLoggingInterceptor().setLevel(LOG_LEVEL))
				.build();
	}

	private String getSignature(String url) {
		// The signed path is the URL minus the directory base and the query. A URL that is not
		// under that base keeps its full text apart from the query. The /? check comes first, so
		// radios/?q=jazz yields radios rather than radios/.
		String path = url.replace(AIRABLE_BASE_URL, "");
		if (path.contains("/?")) {
			path = path.substring(0, path.indexOf("/?"));
		}
		if (path.contains("?")) {
			path = path.substring(0, path.indexOf("?"));
		}
		StringBuilder digestString = new StringBuilder();
		Context context = ReceiverApp.getInstance().getApplicationContext();
		String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(); // NON-NLS
		String random = context.getResources().getString(R.string.random);
		// Gives seconds since the epoch, corrected by the server offset. If the server said 1000
		// while the local clock read 990 when setRemoteTime ran, the offset is 10, so a later
		// local 995 signs as 1005.
		long timeStamp = (int) (new Date().getTime() / 1000L) + mTimeDiff;
		// A stored remoteUuid takes the place of the device's ANDROID_ID when present.
		String emulatedUuid = ReceiverApp.getSharedPreferences().getString("remoteUuid", localUuid);
		digestString.append(ip).append(":").append(path).append(":").append(language) // NON-NLS
				.append(":").append(emulatedUuid).append(":").append(random).append(":").append(timeStamp); // NON-NLS
		// The header sends the id and language in clear. It carries only the hash of the full
		// string, which also covers the IP, path, random resource and time.
		String digest = md5(digestString.toString());
		digestString.delete(0, digestString.length());
		digestString.append(emulatedUuid).append(":").append(language).append(":").append(digest);// NON-NLS
		return digestString.toString();
	}

	private static String getUserAgent() {
		Context context = ReceiverApp.getInstance().getApplicationContext();
		String userAgent;
		try {
			// The version name from the package manager becomes the agent suffix, or ? if the
			// package cannot be found.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			userAgent = "Receiver Radio Android/" + pInfo.versionName; // NON-NLS
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			userAgent = "Receiver Radio Android/?"; // NON-NLS
		}
		return userAgent;
	}

	private String md5(String paramToEncrypt) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] paramBytes = paramToEncrypt.getBytes(Charset.forName("US-ASCII"));
			digest.update(paramBytes, 0, paramToEncrypt.length());
			byte[] messageDigest = digest.digest();
			BigInteger bigInteger = new BigInteger(1, messageDigest);
			// Uses two hex digits per byte, so MD5's 16 bytes give %032x. That format pads with
			// zeros on the left, so a hash that starts with a zero byte still has 32 characters.
			// On NoSuchAlgorithmException the result is an empty string.
			int byteCount = messageDigest.length << 1;
			return String.format("%0" + byteCount + "x", bigInteger);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	NetworkAPI getAPI() {
		return networkAPI;
	}

	public ElnobexAPI getElnobexAPI() {
		return elnobexAPI;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		String url = request.url().toString();
		String signature = getSignature(url);
		Log.e("Request", String.format("Intercept url=%s", url));
		Request rq = request.newBuilder().header("X-Authentication", signature)
				.header("User-Agent", getUserAgent())
				.header("X-User-Agent", getUserAgent())
				.build();
		return chain.proceed(rq);
	}

	void setIp(String ip) {
		this.ip = ip;
	}

	void setRemoteTime(long timeStamp) {
		// Expects the server time in seconds, since the local time is converted from milliseconds
		// before the subtraction.
		mTimeDiff = timeStamp - new Date().getTime() / 1000L;
	}
}
