/*
 * Static helpers for directory and file housekeeping on local storage: they create, empty or
 * recreate paths, and decide whether a file of a given length fits. Sizes are compared as disk
 * usage rather than byte length. calculateFileSizeOnDisk rounds a length up to whole filesystem
 * blocks, getDirDiskSize sums that over a tree, and getFreeSpace reads available bytes from
 * StatFs. The release methods combine these to empty a directory only when needed or when doing so
 * would help.
 */
package com.melrato.vitadock.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import com.melrato.vitadock.datautils.CommonConstants;

public class FileUtil {
    Context mCtx;
    public FileUtil(Context ctx) {
        this.mCtx = ctx;
    }
    /**
     * Returns the path whether it was emptied or newly made; an existing directory itself is kept.
     */
    public static File cleanDirectoryOrCreate(String aDirPath) throws IOException {
        File path = new File(aDirPath);
        if (path.exists()) {
            cleanDirectory(path);
        } else {
            createDirectory(aDirPath);
        }
        return path;
    }
    /**
     * Deletes any existing file first, so the result is a new empty file; IOException is thrown if
     * either the delete or the create fails.
     */
    public static File recreateFile(String aFilePath) throws IOException {
        File file = new File(aFilePath);
        if (file.exists()) {
            if (!file.delete()) {
                throw new IOException();
            }
        }
        if (!file.createNewFile()) {
            throw new IOException();
        }
        return file;
    }
    public static void createDirectory(String aDirectory) throws IOException {
        File path = new File(aDirectory);
        // mkdirs also creates missing parents; an existing path is accepted without checking that
        // it is a directory.
        if (!path.exists() && !path.mkdirs()) {
            throw new IOException();
        }
    }
    public static File cleanDirectoryAndRecreateFile(String aDirPath, String aFileName) throws IOException {
        File path = cleanDirectoryOrCreate(aDirPath);
        String newFileName = path.getCanonicalPath() + "/" + aFileName;
        return recreateFile(newFileName);
    }
    /**
     * Returns true with nothing deleted when the file already fits. Returns true after emptying
     * the directory when its contents plus free space would be enough. Otherwise returns false
     * with nothing deleted.
     */
    public static boolean releaseFreeSpaceInDirectoryIfNeed(String aDirPath, long aFileSize) throws IOException {
        if (!isAvaliableDiskSpace((aDirPath), aFileSize)) {
            if (willBeAvaliableDiskSpaceAfterDeleteDirectory(aDirPath, aFileSize)) {
                cleanDirectoryOrCreate(aDirPath);
            } else {
                return false;
            }
        }
        return true;
    }
    public static void releaseFreeSpaceToLimit(String aDirPath, long aSizeToFitOnDisk) throws IOException {
        if (isDirectoryLimitSizeReached(aDirPath, aSizeToFitOnDisk)) {
            cleanDirectoryOrCreate(aDirPath);
        }
    }
    public static boolean willBeAvaliableDiskSpaceAfterDeleteDirectory(String aDirPath, long aFileLength) throws IOException {

        long fsSize = getFreeSpace(aDirPath);

        long fileSizeOnDisk = calculateFileSizeOnDisk(aDirPath, aFileLength);

        File dirPath = new File(aDirPath);

        long dirSizeOnDisk = FileUtil.getDirDiskSize(dirPath);

        // Counts the directory's block-rounded contents as space that emptying it would free; for
        // example, 2 MB free plus 3 MB in the directory admits a 4 MB file.
        boolean avaliableSpace = ((fsSize + dirSizeOnDisk) >= (fileSizeOnDisk));

        return avaliableSpace;
    }
    public static boolean isAvaliableDiskSpace(String aDirPath, long aFileLength) throws IOException {

        long fileSizeOnDisk = calculateFileSizeOnDisk(aDirPath, aFileLength);

        long fsSize = getFreeSpace(aDirPath);

        boolean avaliableSpace = ((fsSize) >= (fileSizeOnDisk));

        return avaliableSpace;
    }
    public static boolean isDirectoryLimitSizeReached(String aDirPath, long aLimitSizeOnDisk) throws IOException {
        File dirPath = new File(aDirPath);
        long dirSizeOnDisk = FileUtil.getDirDiskSize(dirPath);

        boolean result = (dirSizeOnDisk >= (aLimitSizeOnDisk));

        return result;
    }
    public static long getFreeSpace(String aDirPath) {
        StatFs fs = new StatFs(aDirPath);

        fs.restat(aDirPath);

        long result;

        // API 18 and later have long-returning getters; on older ones one int is widened to long
        // before the multiply, so the product cannot overflow int.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            result = fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
        } else {
            result = ((long) fs.getAvailableBlocks()) * fs.getBlockSize();
        }
        return result;
    }
    public static long getFileSizeOnDisk(String aFilePath) {
        File file = new File(aFilePath);

        String parentDirPath = file.getParent();
        long fileLength = file.length();

        long result = calculateFileSizeOnDisk(parentDirPath, fileLength);

        return result;
    }
    public static long calculateFileSizeOnDisk(String aDirPath, long aFileLength) {
        StatFs stat = new StatFs (aDirPath);

        // Rounds up to whole blocks: with 4096-byte blocks, 5000 bytes gives ceil(1.22) = 2 blocks
        // = 8192, and a length of 0 gives 0.
        double tmp = (double) aFileLength / (double) stat.getBlockSize();

        long result = (((long) Math.ceil(tmp)) * stat.getBlockSize());

        return result;
    }
   public static boolean[] isStorageAvaliable() {
       // Index 0 is true when external storage is mounted read-write or read-only; index 1 is true
       // only when it is mounted read-write.
       boolean[] result = { false, false };

       String state = Environment.getExternalStorageState();
       if (Environment.MEDIA_MOUNTED.equals(state)) {
           result[0] = true;
           result[1] = true;
       } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
           result[0] = true;
       }

       return result;
   }

   public static boolean deleteDirectory(File path) throws IOException {
       cleanDirectory(path);
       return path.delete();
   }
   /**
    * Removes everything under path recursively but leaves path itself. A missing path is a no-op,
    * and a file that will not delete raises IOException.
    */
   public static boolean cleanDirectory(File path) throws IOException {
       if(path.exists()) {
           File[] files = path.listFiles();
           for(int i = 0; i < files.length; i++) {
               if(files[i].isDirectory()) {
                   deleteDirectory(files[i]);
               } else {
                   if (!files[i].delete()) {
                       throw new IOException();
                   }
               }
           }
       }
       return true;
   }
   /**
    * A missing path counts as 0, and each file contributes its block-rounded size, not its byte
    * length.
    */
   public static long getDirDiskSize(File path) throws IOException {

       long result = 0;
       if(path.exists()) {
           File[] files = path.listFiles();
           for (int i = 0; i < files.length; i++) {
               if (files[i].isDirectory()) {
                   result += getDirDiskSize(files[i]);
               } else {
                   result += getFileSizeOnDisk(files[i].getCanonicalPath());
               }
           }
       }
       return result;
   }
   public static long lsDir(File path) throws IOException {

       long result = 0;
       if(path.exists()) {
           File[] files = path.listFiles();
           for (int i = 0; i < files.length; i++) {
               if (files[i].isDirectory()) {
                   result += lsDir(files[i]);
               } else {
                   // Logs each file's size in whole kilobytes using integer division, so 1023
                   // bytes logs as 0.
                   long size = files[i].length();
                   Log.i(CommonConstants.DEBUG_LOG_TAG, files[i].getAbsolutePath() + "Size:" + size / 1024);
               }
           }
       }
       return result;
   }

}
