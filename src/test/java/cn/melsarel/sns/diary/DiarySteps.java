package cn.melsarel.sns.diary;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.melsarel.sns.Screens;
import cn.melsarel.sns.SysApplication;
import cn.melsarel.sns.config.EnumType;
import cn.melsarel.sns.config.Href;
import cn.melsarel.sns.entity.response.UserProfile;

/** Accounts on the server, logged in through the app's own login path, and images on the device. */
public final class DiarySteps {
	private static int seq;

	private DiarySteps() {
	}

	/** Registers a fresh account on the server; returns its answer (userProfile, accessToken). */
	static JSONObject register(String nick) throws Exception {
		Screens.server();
		Map<String, String> m = new HashMap<>();
		m.put("regWay", "0");
		m.put("email", nick + System.nanoTime() + "@d.example");
		m.put("passwd", "secret");
		m.put("nickName", nick);
		return new JSONObject(SysApplication.httpHelper.getHtml(Href.getRegister(), m, true, "utf-8"));
	}

	/** Hands a register/login answer to the app's login, as ActionLoginBase does. */
	static int login(JSONObject auth) throws Exception {
		Href.setAccessToken(null); // a fresh process has no token cached: Href's static outlives Robolectric's reset
		UserProfile p = UserProfile.get(auth.getJSONObject("userProfile"), UserProfile.class);
		SysApplication.getInstance().login(p, auth.getString("accessToken"), EnumType.RegisterMethod.sys);
		SysApplication.getInstance().getCommonDB().syncUserProfile(p.userId, auth.toString());
		return p.userId;
	}

	static int uid(JSONObject auth) throws Exception {
		return auth.getJSONObject("userProfile").getInt("userId");
	}

	/** Makes two accounts friends through the server's request and accept endpoints. */
	static void befriend(JSONObject a, JSONObject b) throws Exception {
		call("m/l/friend/apply", a, "friendId", uid(b));
		call("m/l/friend/accept_apply", b, "friendId", uid(a));
	}

	static JSONObject call(String path, JSONObject as, Object... kv) throws Exception {
		Map<String, String> m = new HashMap<>();
		m.put("access_token", as.getString("accessToken"));
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i].toString(), kv[i + 1].toString());
		return new JSONObject(SysApplication.httpHelper.getHtml(Href.rootPath + path, m, true, "utf-8"));
	}

	/** Posts a diary note with photos for the account, as WriteNoteActivity uploads it; returns the answer. */
	static JSONObject post(JSONObject as, String content, int shareType, String... paths) throws Exception {
		final String[] res = new String[1];
		android.os.Handler h = new android.os.Handler(android.os.Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				res[0] = String.valueOf(msg.obj);
			}
		};
		Map<String, String> m = new HashMap<>();
		m.put("content", content);
		SysApplication.httpHelper.getHtmlAndUploadByThread(Href.rootPath + "m/l/post/v2/new?access_token=" + as.getString("accessToken")
				+ "&attachmentType=1&shareType=" + shareType, m, paths, true, "utf-8", h, 1);
		Screens.waitFor(() -> res[0] != null);
		return new JSONObject(res[0]);
	}

	/** Writes a small JPEG of the given size and colour into the device's pictures; returns its path. */
	public static String picture(int w, int h, int color) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM");
		dir.mkdirs();
		File f = new File(dir, "p" + (++seq) + ".jpg");
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		try (FileOutputStream o = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		return f.getAbsolutePath();
	}

	/** The device's image table: rows as MediaStore's provider gives them to a query. */
	static void mediaStore(String bucket, String... paths) {
		Images.rows.clear();
		for (int i = 0; i < paths.length; i++) Images.rows.add(new Object[] { i + 1, bucket.hashCode(), bucket, paths[i], 1000L + i });
		Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
	}

	public static class Images extends ContentProvider {
		static final List<Object[]> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// the whole table, newest first, or one image by its id
			boolean all = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			if (!all && !uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/")) return c;
			List<String> cols = java.util.Arrays.asList(MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED);
			for (int r = rows.size() - 1; r >= 0; r--) {
				if (!all && !uri.getLastPathSegment().equals(String.valueOf(rows.get(r)[0]))) continue;
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) row[i] = rows.get(r)[cols.indexOf(projection[i])];
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/** A new image row, as MediaStore.Images.Media.insertImage adds one; its bytes go to the stream the resolver opens for it. */
		@Override
		public Uri insert(Uri uri, ContentValues v) {
			int id = rows.size() + 1;
			File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Pictures/saved" + id + ".jpg");
			f.getParentFile().mkdirs();
			rows.add(new Object[] { id, 1, "Pictures", f.getAbsolutePath(), 2000L + id });
			Uri added = android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			org.robolectric.Shadows.shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(added, () -> {
				try {
					return new FileOutputStream(f);
				} catch (java.io.IOException e) {
					throw new IllegalStateException(e);
				}
			});
			return added;
		}

		/** The file of image row `id`. */
		static String path(long id) {
			return (String) rows.get((int) id - 1)[3];
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 1;
		}
	}
}
