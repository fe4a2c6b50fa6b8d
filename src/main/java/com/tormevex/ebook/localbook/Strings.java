package com.tormevex.ebook.localbook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class Strings {

  /**
   * The first pass appends zero bytes. Reading stops when read returns -1. The stream is closed
   * only after a full read. The bytes are decoded once at the end, so a character split between
   * two reads stays whole.
   */
  public static String fromStream(InputStream stream) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int len = 0;

    while(len != -1) {
      bytes.write(buffer, 0, len);
      len = stream.read(buffer);
    }

    stream.close();

    return bytes.toString();
  }

  /**
   * Only "" gives true; null gives false.
   */
  public static boolean isEmpty(String s) {
    if (s == null) {
      return false;
    }
    if (s.length() == 0) {
      return true;
    }
    return false;

  }

  //将字节为单位的文件大小换算 为 Kb和Mb的展示形式
  public static String setFileSize(long fileS) {
        /*
         * 根据文件大小为文件大小字段设置一个合适的单位， 并设置一个合适的大小
		 */
    String showFileSize;// 文件大小
    DecimalFormat df = new DecimalFormat("###.##");
    // At most two decimals. For example, 512000 gives 500KB, 1572864 gives 1.5M, and 1048576 gives
    // 1M.
    float temp = (fileS / (1024 * 1024f));
    if (temp < 1) {
      temp = fileS / 1024f;
      showFileSize = df.format(temp) + "KB";
    } else {
      temp = fileS / (1024 * 1024f);
      showFileSize = df.format(temp) + "M";
    }
    return showFileSize;
  }
}
