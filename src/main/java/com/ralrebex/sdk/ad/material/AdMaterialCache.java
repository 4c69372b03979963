/*
 * Maps material ids (md5 values) to files in the ad resource directory and keeps that directory in
 * step with an advertisement's material list. handleMaterials may report a splash ad's first
 * material as ready. It then asks siftMaterials which materials still need fetching, queues them
 * on the shared DownloadManager2 and starts it. siftMaterials deletes the files of expired
 * materials; when no listener is given, it also deletes files that no current material uses. Files
 * are named md5 plus an extension, and a name containing ".tmp" marks an incomplete download that
 * is never returned as cached.
 */
package com.ralrebex.sdk.ad.material;

import android.text.TextUtils;

import com.ralrebex.sdk.ad.api.AdApi;
import com.ralrebex.sdk.ad.log.LogUtil;
import com.ralrebex.sdk.ad.request.RequestAdTask;
import com.ralrebex.sdk.ad.download.DownloadListener2;
import com.ralrebex.sdk.ad.download.DownloadManager2;
import com.ralrebex.sdk.ad.download.FileUtils;
import com.ralrebex.sdk.ad.download.StorageUtils;
import com.ralrebex.sdk.ad.model.AdMaterial;
import com.ralrebex.sdk.ad.model.AdSlot;
import com.ralrebex.sdk.ad.model.Advertisement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * provides material cache for use
 */
public class AdMaterialCache {
	private static final String TAG = AdMaterialCache.class.getSimpleName();
	/**
	 * 根据素材id查找本地文件
	 * @param md5 material id
	 * @return material path url
	 */
	public static String getFilePath(String md5){
		LogUtil.info(TAG, "getFilePath md5 = " + md5);
		String resourceDir = StorageUtils.getAdResourceDir(AdApi.getInstance().getContext());

		List<String> fileNames = FileUtils.listFileNames(resourceDir);

		String fileName = "";
		// Takes the first name whose text before the first dot matches md5 ignoring case and that
		// is not a .tmp file; for md5 "ab12", "ab12.mp4.tmp" is skipped and "AB12.mp4" is chosen,
		// while any non-match resets the name so it stays empty if nothing matches.
		for (String s : fileNames) {
			String baseName = s.split("\\.")[0];
			if(baseName.equalsIgnoreCase(md5)){
				fileName = s;
				if(fileName.contains(".tmp")){
					fileName = "";
					continue;
				}
				break;
			}else{
				fileName = "";
			}
		}
		LogUtil.info(TAG, "getFilePath file name = " + fileName);
		String filePath = resourceDir + File.separator + fileName ;
		LogUtil.info(TAG, "getFilePath file path = " + filePath);

		// An empty name returns "" instead of the bare directory path built above, so callers test
		// for emptiness to learn that the file is absent.
		if(TextUtils.isEmpty(fileName)){
			fileName = "";
		}else{
			fileName = filePath;
		}
		return fileName;
	}

	/**
	 * Joins the base names (text before the first dot) of every non-.tmp file with commas; files
	 * a.jpg, b.mp4 and c.mp4.tmp give "a,b", and an empty listing gives "".
	 */
	public static String getCachedNames(){
		StringBuilder stringBuilder = new StringBuilder();
		List<String> fileNames = FileUtils.listFileNames(StorageUtils.getAdResourceDir(AdApi.getInstance().getContext()));
		if(fileNames.size() == 0){
			return stringBuilder.toString();
		}
		LogUtil.info(TAG, "fileNames = " + fileNames.toString());

		for (String string: fileNames) {
			LogUtil.info(TAG, "string = " + string);
			if(!string.contains(".tmp")){
				String[] result = string.split("\\.");
				stringBuilder.append(result[0]).append(",");
			}

		}

		// Removes the trailing comma; length stays zero when every file was a .tmp file.
		int length = stringBuilder.length();
		if(length>0){
			stringBuilder.deleteCharAt(length-1);
		}

		LogUtil.info(TAG, "result = " + stringBuilder);
		return stringBuilder.toString();

	}

	/**
	 * 下载广告
	 *
	 * @param listener 广告回调，用于处理上层展示广告的动作,如果传null，说明不展示广告，只下载
	 */
	public static void handleMaterials(final AdSlot slot, Advertisement advertisement, final RequestAdTask.AdRequestListener listener) {
		LogUtil.info(TAG, "handleAdMaterials");

		List<AdMaterial> materials = advertisement.materials;
		// A null or empty list ends the call with onError, or silently when there is no listener.
		if (materials == null || materials.size() == 0) {
			if (listener != null) {
				listener.onError(new Exception("素材列表为空"));
			}
			return;
		}

		// For a splash ad, an unexpired first material already on disk is reported at once, and
		// the download callbacks then stay silent.
		boolean firstReady = false;
		// Only the first material's expiry is checked, and its path is directory/md5 plus the
		// extension taken from its url, the same form siftMaterials deletes.
		if (listener != null && slot == AdSlot.SPLASH_AD && materials.get(0).expTime >= System.currentTimeMillis()) {
			LogUtil.info(TAG, "如果需要展示广告，并且第一个广告素材已经存在，直接回调通知上层已经下载成功，可以展示");
			String resourceDir = StorageUtils.getAdResourceDir(AdApi.getInstance().getContext());
			File material = new File(resourceDir + File.separator + materials.get(0).md5 + StorageUtils.getFileExtension(materials.get(0).url));
			File materialCover = new File(resourceDir + File.separator + materials.get(0).coverMd5 + StorageUtils.getFileExtension(materials.get(0).coverUrl));

			// Type 2 needs both the main file and the cover on disk; any other type needs only the
			// main file.
			if (materials.get(0).type == 2) { //视频类型判断封面是否存在
				if (material.exists() && materialCover.exists()) {
					LogUtil.info(TAG, "video is ready");
					listener.onAdLoaded(advertisement);
					firstReady = true;
				}
			} else {
				if (material.exists()) {
					LogUtil.info(TAG, "image is ready");
					listener.onAdLoaded(advertisement);
					firstReady = true;
				}
			}
		}

		LogUtil.info(TAG, "handleAdMaterials before siftAdMaterials");
		// A null listener selects the pruning strategy in siftMaterials, which also deletes local
		// files that no current material uses.
		List<AdMaterial> adMaterialList = siftMaterials(listener == null, materials);
		// With nothing to download no further callback follows; only the ready check above can
		// have reported.
		if (adMaterialList.size() == 0) {
			LogUtil.info(TAG, "ALL MATERIALS HAS BEEN DOWNLOADED");
			return;
		}

		final DownloadManager2 downloadManager = DownloadManager2.getInstance(AdApi.getInstance().getContext());
		final boolean loadedReported = firstReady;
		for (int i = 0; i < adMaterialList.size(); i++) {
			final AdMaterial material = adMaterialList.get(i);
			// index is the position in the sifted list, not in advertisement.materials, so index 0
			// in the callbacks is the first material still to download.
			final int index = i;
			downloadManager.enqueueDownload(material, new DownloadListener2() {
				@Override
				public void onDownloadSuccess() {
					LogUtil.info(TAG, "onGetResourceSuccess");
					if (listener != null && !loadedReported && index == 0 && slot == AdSlot.SPLASH_AD) {//如果第一个素材下载成功的时候，回调通知上层已经下载成功，可以展示
						LogUtil.info(TAG, "第一个素材下载成功时回调通知上层已经下载成功，可以展示");
						listener.onAdLoaded(advertisement);
					}
				}
				@Override
				public void onDownloadFailed(String downloadUrl, Exception e) {
					LogUtil.info(TAG, "onGetResourceFail");
					if (listener != null && !loadedReported && index == 0 && slot == AdSlot.SPLASH_AD) {
						listener.onError(e);
					}
				}
				@Override
				public void onDownloadFailed(String downloadUrl, int reasonId, String reasonDesc, Exception e) {
					LogUtil.info(TAG, "onGetResourceFail 1");
					if (listener != null && !loadedReported && index == 0 && slot == AdSlot.SPLASH_AD) {
						listener.onError(e);
					}
					// Only this failure reason re-queues the same material with this same
					// listener, and each repeat of that reason re-queues it again.
					if (reasonId == StorageUtils.ERROR_DOWNLOAD_FAILED) {
						downloadManager.enqueueDownload(material, this);
					}
				}
			});
		}
		downloadManager.startDownload();
	}

	/**
	 * Resolves both paths canonically and requires the target to start with the directory plus a
	 * separator, so the directory itself or a sibling such as dir2/x fails; an IOException counts
	 * as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the materials to download. With strategyOfFilterOne true, it re-fetches any material
	 * whose main id or cover id has no local file or only a .tmp file. Otherwise it matches only
	 * the main md5 and leaves unrelated files in place.
	 */
	private static List<AdMaterial> siftMaterials(boolean strategyOfFilterOne, List<AdMaterial> materialsInAds) {
		LogUtil.info(TAG, "siftAdMaterials BEGIN");

		String localFileDir = StorageUtils.getAdResourceDir(AdApi.getInstance().getContext());
		List<AdMaterial> finalMaterials = new ArrayList<>();//final return result contains will be download materials

		List<String> md5Strings = new ArrayList<>();//存储当前要展示的广告的素材id集合
		List<String> fileNames = new ArrayList<>();//本地文件名集合

		List<String> fileNamesInTeamp = new ArrayList<>();

		// Every dotted file's base name goes into fileNames, and each .tmp file's base name also
		// goes into fileNamesInTeamp.
		for (String string : FileUtils.listFileNames(localFileDir)) {
			if(string.contains(".")){
				String[] parts = string.split("\\.");
				String baseName = parts[0];
				fileNames.add(baseName);
			}
			if(string.contains(".tmp")){
				String[] parts = string.split("\\.");
				String baseName = parts[0];
				fileNamesInTeamp.add(baseName);
			}
		}
		LogUtil.info(TAG, "fileName in local dir = " + fileNames.toString());

		for (AdMaterial materialFromAds : materialsInAds) {
			LogUtil.info(TAG, "fileName in materials = " + materialFromAds.md5);
			long currentTime = System.currentTimeMillis();
			if (materialFromAds.expTime < currentTime) {
				//if expired, then delete it and its cover if have
				String materialToDeletePath = localFileDir + File.separator + materialFromAds.md5 + StorageUtils.getFileExtension(materialFromAds.url);
				String coverToDeletePath = localFileDir + File.separator + materialFromAds.coverMd5 + StorageUtils.getFileExtension(materialFromAds.coverUrl);
				// Deletion happens only for paths that resolve inside the resource directory, and
				// a deleted id leaves fileNames so that later steps do not treat it as present.
				if(isInsideDir(localFileDir, materialToDeletePath) && FileUtils.deleteFile(materialToDeletePath)){
					fileNames.remove(materialFromAds.md5);
				}
				if(isInsideDir(localFileDir, coverToDeletePath) && FileUtils.deleteFile(coverToDeletePath)){
					fileNames.remove(materialFromAds.coverMd5);
				}
				continue;//将不再需要下载，continue
			}else{
				md5Strings.add(materialFromAds.md5);
				if(!TextUtils.isEmpty(materialFromAds.coverMd5)){
					md5Strings.add(materialFromAds.coverMd5);
				}
			}
		}
		LogUtil.info(TAG, "md5Strings 1 =" + md5Strings.toString());

		if (strategyOfFilterOne) {
			ArrayList<String> tempStrings = new ArrayList<>(md5Strings);

			// Example: wanted [a, ac, b], local files a.mp4, ac.jpg, x.png and b.mp4.tmp.
			// retainAll leaves [a, ac, b], x.png is deleted, tempStrings empties, and adding the
			// .tmp bases gives [b], so the material with md5 b is returned.
			md5Strings.retainAll(fileNames);//保留本地已存在的素材id
			LogUtil.info(TAG, "md5Strings after retainAll = " + md5Strings.toString());

			fileNames.removeAll(md5Strings);//文件夹中多余文件删除
			LogUtil.info(TAG, "fileNames after removeAll = " + fileNames.toString());

			for (String fileName : fileNames) {
				LogUtil.info(TAG, "fileName in local dir to delete = " + fileName);
				for (String string : FileUtils.listFileNames(localFileDir)) {
					// Every file whose name before the first dot equals this base is deleted, .tmp
					// files included.
					if(string.split("\\.")[0].equals(fileName)){
						FileUtils.deleteFile(localFileDir + File.separator + string);
					}
				}
			}

			tempStrings.removeAll(md5Strings);//剩余为未下载完整的（缺少.temp的信息）进行从来，重新下载
			LogUtil.info(TAG, "strings in temp = " + tempStrings.toString());

			fileNamesInTeamp.removeAll(tempStrings);

			tempStrings.addAll(fileNamesInTeamp);//所有未下载完整的.temp文件
			LogUtil.info(TAG, "final strings in temp = " + tempStrings.toString());

			for (AdMaterial materialInAds : materialsInAds) {
				// Either id matching re-downloads the whole material, so a missing cover alone is
				// enough.
				if (tempStrings.contains(materialInAds.md5) || tempStrings.contains(materialInAds.coverMd5)) {//下载不完整，需要继续下载的
					LogUtil.info(TAG, "material.md5 = " + materialInAds.md5);
					LogUtil.info(TAG, "material.coverMd5 = " + materialInAds.coverMd5);
					finalMaterials.add(materialInAds);//所有文件不完整，都进行重新下载
				}
			}
			LogUtil.info(TAG, "final result = " + finalMaterials.toString());

		} else {
			// Ids with no local file plus the bases of .tmp files decide the result, matched on
			// md5 only, so a missing cover alone triggers no download here.
			md5Strings.removeAll(fileNames);
			md5Strings.addAll(fileNamesInTeamp);
			LogUtil.info(TAG, "md5Strings 2 =" + md5Strings.toString());

			for (AdMaterial inAds : materialsInAds) {
				if (md5Strings.contains(inAds.md5)) {
					finalMaterials.add(inAds);
				}
			}
		}

		return finalMaterials;
	}
}
