/*
 * Turns a local directory into a ready sar directory and lists the jars inside it. prepareHSFSar
 * takes an exclusive file lock in the target directory. It then reuses an already extracted sar
 * directory or a local tgz archive. Otherwise it picks a version through decideSarVersion and
 * fetches the archive via downloadTgzSar, which tries a per-thread preferred URL, then SarFetcher,
 * then a fixed legacy URL, before SarExtractor unpacks it. listSarJar turns the jar files under
 * each folder named in jarFolders into file URLs. The version and preferred URL come from
 * Constant's ThreadLocals, so they can differ between threads.
 */
package com.taobao.hsf.standalone.sar;

import com.taobao.hsf.standalone.util.Constant;
import com.taobao.middleware.pandora.toolkit.SarExtractor;
import com.taobao.middleware.pandora.toolkit.SarFetcher;
import com.taobao.middleware.pandora.toolkit.commons.HttpUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class HSFSarUtil {
    private static final String libPath = "lib";
    /**
     * Subfolders of a sar directory that listSarJar scans, in this order; the array is public and
     * mutable, so callers can change the folder set before listing.
     */
    public static String[] jarFolders = new String[]{libPath};

    /**
     * 列出sarPath目录下各个子目录下的jar包
     */
    public static URL[] listSarJar(String sarPath) {
        if (sarPath == null) {
            throw new IllegalArgumentException("sarPath[" + sarPath +"] can't be null");
        }
        File sarDir = new File(sarPath);
        if (!sarDir.exists() | !sarDir.isDirectory()) {
            throw new IllegalArgumentException("sarPath[" + sarPath +"] must be a folder");
        }

        // Stays null until some folder exists, so the method returns null rather than an empty
        // array when none of the listed folders is present.
        URL[] allUrls = null;
        for (String jarFolder : jarFolders) {
            URL[] urls = addJar(sarPath, jarFolder);
            if(urls != null) {
                if(allUrls == null) {
                    allUrls = urls;
                } else {
                    // Later folders are appended after earlier ones; for example 3 jars from the
                    // first folder and 2 from the second give a 5-element array with the first
                    // folder's URLs at indexes 0 to 2.
                    URL[] tempAllUrls = allUrls;
                    allUrls = new URL[tempAllUrls.length + urls.length];
                    System.arraycopy(tempAllUrls, 0, allUrls, 0, tempAllUrls.length);
                    System.arraycopy(urls, 0, allUrls, tempAllUrls.length, urls.length);
                }
            }
        }

        return allUrls;
    }

    /**
     * Returns null when the subfolder is missing or not a directory; otherwise it returns one
     * entry per matching file, in the order listFiles gives.
     */
    private static URL[] addJar(String hsfJarRootPath, String jarFolder) {
        File folder = new File(hsfJarRootPath + File.separator + jarFolder);
        if(!folder.exists()| !folder.isDirectory()) {
            return null;
        }
        File[] jarList = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Keeps plain jars and files ending in ".jar.plugin"; every other name is dropped.
                if(name.endsWith(".jar") | name.endsWith(".jar.plugin")) {
                    return true;
                }
                return false;
            }
        });

        URL[] urls = new URL[jarList.length];
        for(int i = 0; i < jarList.length; i++) {
            URL jarUrl = null;
            try {
                // Builds a file URL by prefixing the absolute path with "file:".
                jarUrl = new URL("file:" + jarList[i].getAbsoluteFile());
                urls[i] = jarUrl;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return urls;
    }

    /**
     * 准备HSF Sar环境
     * <p/>
     * <p>
     * 如果在destSarPath目录下，不存在taobao-hsf.sar目录，也不存在taobao-hsf.tgz文件，
     * 则下载、解压taobao-hsf.tgz文件到destSarPath目录，返回taobao-hsf.sar的完整路径。
     * <p/>
     * <p>
     * 如果在destSarPath目录下，存在taobao-hsf.sar目录，则不做任何操作，直接返回taobao-hsf.sar的完整路径。
     * <p/>
     * <p>
     * 如果在destSarPath目录下，没有taobao-hsf.sar目录，但存在taobao-hsf.tgz文件，
     * 则解压taobao-hsf.tgz文件，返回taobao-hsf.sar的完整路径。
     *
     * @param destSarPath sar在本地的存放路径
     * @param sarVersion  指定Sar版本
     * @return hsf sar 的路径地址
     */
    public static String prepareHSFSar(String destSarPath, String sarVersion) throws IOException {
        if (sarVersion == null) {
            throw new IllegalArgumentException("parameter 'sarVersion' can not be null.");
        }

        if (destSarPath == null || destSarPath.trim().length() == 0) {
            throw new IllegalArgumentException("parameter 'destSarPath' can not be null or empty.");
        }

        File basePath = new File(destSarPath);
        // Missing directories are created with their parents; a path that exists as a regular file
        // also ends here, because mkdirs cannot create a directory over it.
        if (!(basePath.exists() && basePath.isDirectory()) && !basePath.mkdirs()) {
            throw new RuntimeException("Can not create base path of taobao-hsf.sar: " + destSarPath);
        }

        // The lock file sits in the target directory, so every process preparing the same
        // destination contends for the same lock; createNewFile leaves an existing lock file
        // untouched.
        File lockFile = new File(basePath, "prepare-sar.lock");
        lockFile.createNewFile();

        FileChannel channel = null;
        FileLock lock = null;

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(lockFile, "rw");
            channel = raf.getChannel();
            // Blocks until this channel holds an exclusive lock, so concurrent preparers of one
            // directory run the check, extract and download steps one at a time, and a later
            // caller finds the finished sar directory.
            lock = channel.lock();

            File localSarFile = new File(basePath, "taobao-hsf.sar");
            if (localSarFile.exists() && localSarFile.isDirectory()) {
                // get local sar path
                return localSarFile.getCanonicalPath();
            }

            File localTgzFile = new File(basePath, "taobao-hsf.tgz");
            // If a local archive fails to extract, control falls through to the download path,
            // where downloadTgzSar deletes that archive before fetching a new one.
            if (localTgzFile.exists() && localTgzFile.isFile()) {
                // decompress and get local sar path
                File decompressedSar = SarExtractor.decompressSar(localTgzFile);
                if (decompressedSar != null) {
                    return decompressedSar.getCanonicalPath();
                }
            }

            // try to download sar
            // prepare sar version
            String originSarVersion = sarVersion;
            // Only blank strings reach the fallback here, because null was rejected at the start;
            // for "" the thread's Constant.version is used, and if that is also empty,
            // SarFetcher's default.
            sarVersion = decideSarVersion(sarVersion);
            if (sarVersion == null) {
                throw new RuntimeException("Can not decide a valid sar version to use.");
            }

            File tgzSarFile = downloadTgzSar(sarVersion, basePath);
            if (tgzSarFile == null) {
                String nonDotSarVersion = convertSarVersion(sarVersion);
                // Retries once with dots replaced, so "2.2.5" is retried as "2_2_5"; a version
                // starting with a letter comes back unchanged and gets no retry.
                if (!nonDotSarVersion.equals(sarVersion)) {
                    System.out.println("[HSF-LightApi] >> Can not download taobao-hsf.tgz by sarVersion["
                            + sarVersion
                            + "]. Try to download taobao-hsf.tgz by sarVersion[" + nonDotSarVersion + "]");
                    tgzSarFile = downloadTgzSar(nonDotSarVersion, basePath);
                }

                if (tgzSarFile == null) {
                    throw new RuntimeException("Download taobao-hsf.tgz failed. sarVersion may not be right: " + originSarVersion);
                }
            }

            File sarFile = SarExtractor.decompressSar(tgzSarFile);
            if (sarFile != null && sarFile.exists() && sarFile.isDirectory()) {
                // decompress downloaded tgz file and get sar path
                return sarFile.getCanonicalPath();
            } else {
                throw new RuntimeException("Decompress taobao-hsf.tgz failed.");
            }
        } finally {
            // The finally block runs on every return and exception path, so a failing download or
            // extraction still releases the lock before the channel and file are closed.
            if (lock != null) {
                lock.release();
            }

            if (channel != null) {
                channel.close();
            }

            if (raf != null) {
                raf.close();
            }
        }

    }

    /**
     * A non-blank argument is returned unchanged; otherwise the result can still be null when
     * SarFetcher finds neither a system property nor a recommended version.
     */
    private static String decideSarVersion(String sarVersion) {
        String decidedVersion = sarVersion;
        if (decidedVersion == null || decidedVersion.trim().length() == 0) {
            // use the version set for the current thread
            decidedVersion = Constant.version.get();

            if (decidedVersion.equals(Constant.NO_VALUE)) {
                // fall back to the default sar version
                decidedVersion = SarFetcher.getDefaultSarVersion();
            }
        }

        return decidedVersion;
    }

    /**
     * Only versions whose first character is a digit are converted; null passes through unchanged.
     */
    private static String convertSarVersion(String sarVersion) {
        // 2.2.5 -> 2_2_5
        if (sarVersion != null && Character.isDigit(sarVersion.charAt(0))) {
            return sarVersion.replace(".", "_");
        }

        return sarVersion;
    }

    /**
     * Tries three sources in order and returns the first archive obtained, or null if all fail;
     * every source writes to the same archive path in basePath.
     */
    private static File downloadTgzSar(String sarVersion, File basePath) {
        // exists file is assured to be an illegal archive, need to delete first
        File exsitedTgzFile = new File(basePath, "taobao-hsf.tgz");
        if (exsitedTgzFile.exists() && exsitedTgzFile.isFile()) {
            exsitedTgzFile.delete();
        }

        // The preferred URL ignores the version, so the same archive is fetched whatever version
        // was decided.
        File tgzSarFile = downloadPreferSar(basePath);

        if (tgzSarFile != null) {
            System.out.println("[HSF-LightApi] >> Downloaded taobao-hsf.tgz from " + Constant.perferDownloadUrl.get());
            return tgzSarFile;
        }

        // SarFetcher asks its server to validate the version first, and this source applies no
        // minimum size check.
        tgzSarFile = SarFetcher.downloadSar(sarVersion, basePath.getPath());

        if (tgzSarFile != null) {
            System.out.println("[HSF-LightApi] >> Downloaded taobao-hsf.tgz from pandora-web");
            return tgzSarFile;
        }

        tgzSarFile = downloadOldSar(sarVersion, basePath);

        if (tgzSarFile != null) {
            System.out.println("[HSF-LightApi] >> Downloaded taobao-hsf.tgz from " + Constant.HSF_DOWNLOAD_SAR_URL);
            return tgzSarFile;
        }

        return null;
    }

    /**
     * Returns null when the current thread has no preferred URL, which is the per-thread default
     * of an empty string.
     */
    private static File downloadPreferSar(File baseFile) {
        String preferDownloadUrl = Constant.perferDownloadUrl.get();

        if ("".equals(preferDownloadUrl)) {
            return null;
        }

        File tgzFile = new File(baseFile, "taobao-hsf.tgz");

        String downloadUrl;
        // A URL that already names the archive is used as is; any other value is treated as a
        // base, and "/" plus the archive name is appended.
        if (preferDownloadUrl.endsWith("/taobao-hsf.tgz")) {
            downloadUrl = preferDownloadUrl;
        } else {
            downloadUrl = preferDownloadUrl + "/taobao-hsf.tgz";
        }
        // Success needs the download call to report true and the file to be larger than
        // Constant.MIN_TGZ_SAR_SIZE, so a tiny or truncated response is rejected.
        if (HttpUtils.downloadFile(downloadUrl, tgzFile.getPath())
                && tgzFile.exists() && tgzFile.isFile()
                && tgzFile.length() > Constant.MIN_TGZ_SAR_SIZE) {
            return tgzFile;
        } else {
            return null;
        }

    }

    private static File downloadOldSar(String sarVersion, File baseFile) {
        File tgzFile = new File(baseFile, "taobao-hsf.tgz");
        // Built by appending the version, a slash and the archive name directly to the legacy base
        // constant.
        String downloadUrl = Constant.HSF_DOWNLOAD_SAR_URL + sarVersion + "/" + "taobao-hsf.tgz";
        if (HttpUtils.downloadFile(downloadUrl, tgzFile.getPath())
                && tgzFile.exists() && tgzFile.isFile()
                && tgzFile.length() > Constant.MIN_TGZ_SAR_SIZE) {
            return tgzFile;
        } else {
            return null;
        }

    }
}
