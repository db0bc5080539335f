/*
 * Static helpers for local files and streams: recursive deletion, moving, overwriting, reading a
 * file as text, as Base64 or as an MD5 hex digest, and reading a version string from a bundled
 * asset. Most failures are printed and turned into a default result ("", false or null) instead of
 * being thrown. Most methods release their streams through closeCloseable in a finally block, so
 * callers never hold one.
 */
package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.brivovia.apmsdk.common.security.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;

public class FileUtil {
	
	/**
	 * Children are deleted before their directory because File.delete only removes empty
	 * directories; a null path or a missing file does nothing, and no result is reported.
	 */
	public static void delete(String path) {
		if (path != null) {
			File file = new File(path);
			if (file != null && file.exists()) {  
		        if (file.isDirectory()) {  
		            File[] files = file.listFiles();  
		            if (files != null) {  
			            for (int i = 0; i < files.length; i++) {  
			            	FileUtil.delete(files[i].toString());  
			            }  
		            }
		        }
		        file.delete();
		    }  
		}
	}
	
	
	/**
	 * change the filePath
	 * @param fromFile
	 * @param toFile
	 * @return
	 */
	public static boolean moveFile(String fromFile, String toFile) {
		// True only when the rename succeeds; a missing source, a parent that cannot be created,
		// or an exception gives false. One such exception is a toFile with no parent, where
		// getParentFile returns null. Any existing target, even a whole directory tree, is deleted
		// before the rename.
		boolean ret = false;
		try {
			File f = new File(fromFile);
			if (f.exists()) {
				File parent = new File(toFile).getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
				
				if (parent.exists()) {
					FileUtil.delete(toFile);
					ret = f.renameTo(new File(toFile));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	

    public static boolean writeFile(File f, byte[] data) {
        // A null or missing file or null data writes nothing but still returns true, so false only
        // means the write threw; an existing file is truncated and overwritten.
        boolean ret = true;
        if (null != f && f.exists() && null != data) {
        	FileOutputStream fos = null;
        	try {
        		fos = new FileOutputStream(f);
        		fos.write(data);
        	} catch (Throwable e) {
        		e.printStackTrace();
        		ret = false;
        	} finally {
        		closeCloseable(fos);
        	}
        }
        return ret;
    }	
	
	/**
	 * read the text file to string
	 * @param path
	 * @return
	 */
	public static String readFile2String(String path) {
		String result = "";
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file != null && file.exists()) {
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new FileReader(file));
					StringBuilder sb = new StringBuilder();
					String line = null;
					// readLine drops line terminators, so lines are joined directly: a file
					// holding "a" and "b" on two lines yields "ab".
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					result = sb.toString();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					closeCloseable(reader);
				}
			}
		}
		return result;
	}	
	
    /**
     * let the file to string
     * @param path
     * @return
     */
    public static String readbyteFiletoString(String path) {
        String result = "";
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file != null && file.exists()) {
                // The buffer is sized from the file length and filled by a single read before
                // Base64 encoding; a missing file or an IOException gives "".
                int len = (int)file.length();
                byte[] b = new byte[len];
                BufferedInputStream is = null;
                try {
                    is = new BufferedInputStream(new FileInputStream(file));
                    is.read(b, 0, b.length);
                    is.close();
                    result = Base64.encode(b);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                	closeCloseable(is);
                }
            }
        }
        return result;
    }
	

	 /**
     * let the file to md5
     * @param filePath
     * @return
     */
    public static String fileToMD5(String filePath) {  
        InputStream inputStream = null;  
        try {  
            inputStream = new FileInputStream(filePath);  
            byte[] buffer = new byte[1024];  
            MessageDigest digest = MessageDigest.getInstance("MD5");  
            int numRead = 0;  
            // Reads 1024-byte chunks until read returns -1, digesting only the bytes actually
            // read; any failure, such as a missing file, returns null.
            while (numRead != -1) {  
                numRead = inputStream.read(buffer);  
                if (numRead > 0)  
                    digest.update(buffer, 0, numRead);  
            }  
            byte [] md5Bytes  = digest.digest();  
            StringBuilder sb = new StringBuilder();
            sb.setLength(0);
    		for (int i = 0; i < md5Bytes.length; i++) {
    			// Masking maps the signed byte to 0..255, and values under 16 get a leading zero,
    			// so 0x0A becomes "0a" and the 16-byte digest gives 32 hex characters.
    			int vi = 0xFF & md5Bytes[i];
    			if (vi < 0x10)
    				sb.append('0');
    			sb.append(Integer.toHexString(vi));
    		}
            return sb.toString();  
        } catch (Exception e) {  
            return null;  
        } finally {  
            closeCloseable(inputStream); 
        }  
    }  
	
    /**
	 * close the ioClose
	 * @param ioClass
	 */
	public static void closeCloseable(Closeable ioClass) {
		try {
			// Null is ignored, and an IOException from close is printed and swallowed, so this can
			// be called inside finally blocks.
			if (ioClass instanceof Closeable && null != ioClass) {
				ioClass.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void closeHttpEntity(HttpEntity en) {
		if (null != en) {
			try {
				en.consumeContent();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 从asset文件夹读取版本号
	 * @param context
	 * @return
	 */
	public static String getVersionFromAssetsFile(Context context) {
		
		String line = "";
		try {
			InputStream inputStream = context.getAssets().open("SdkInfo.ini");
			
			BufferedReader in = new BufferedReader(
							new InputStreamReader(inputStream, "UTF-8"));
			
			line = in.readLine();
			
			in.close();
			inputStream.close();
		} catch (Exception e) {
		}
		
		// Returns the text after the first '=' of the first line: "key=abc" gives "abc". With no
		// '=', indexOf is -1 and the whole line comes back; if the asset could not be read, line
		// stays "" and so does the result.
		int index = line.indexOf("=");
		return line.substring(index + 1);
	}
	
}
