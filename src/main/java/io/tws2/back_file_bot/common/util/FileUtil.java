/*
 * Helpers for serving stored binary content over HTTP. resolveMime settles a content type from a
 * stored value or from leading "magic" bytes, guessExt and buildInlineHeaders turn it into inline
 * response headers that advertise byte ranges, and shouldUseRange, parseRange, Range and slice cut
 * the requested part of the byte array. A caller is expected to check shouldUseRange before
 * parseRange, then check isSatisfiable before slicing.
 */
package io.tws2.back_file_bot.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Base64;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

public class FileUtil {

  // ==== Tipos de archivo ====
  public static final String FILE_TYPE_PDF = "application/pdf";
  public static final String FILE_TYPE_PNG = "image/png";
  public static final String FILE_TYPE_JPEG = "image/jpeg";

  /**
   * Null or empty input gives null. Matching is exact and case-sensitive, so "PNG" is returned as
   * given.
   */
  public static String determineFileType(String typeFile) {
    if (typeFile == null || typeFile.isEmpty()) return null;

    // Short names like "png" or "jpg" are mapped to their full content type
    if (typeFile.equals("png") || typeFile.equals(FILE_TYPE_PNG)) {
      return FILE_TYPE_PNG;
    }
    if (typeFile.equals("pdf") || typeFile.equals(FILE_TYPE_PDF)) {
      return FILE_TYPE_PDF;
    }
    if (typeFile.equals("jpg") || typeFile.equals("jpeg") || typeFile.equals(FILE_TYPE_JPEG)) {
      return FILE_TYPE_JPEG;
    }

    // If it comes as an unknown type or a complete MIME (e.g. image/custom),
    // we return it directly
    return typeFile;
  }

  // ==== Encoding / decoding ====
  public static byte[] base64ToByte(String base64) {
    // The input must be standard Base64; the JDK decoder throws IllegalArgumentException on
    // anything else.
    return Base64.getDecoder().decode(base64);
  }

  // ==== Rangos ====
  public static final class Range {
    /**
     * start and end are inclusive byte offsets and total is the full length; parseRange signals a
     * rejected header with start and end of -1.
     */
    public final long start, end, total;

    public Range(long s, long e, long t) {
      start = s;
      end = e;
      total = t;
    }

    /**
     * With total 1000, 0..999 passes, while 500..100 or 0..1000 fail; with total 0 nothing passes.
     */
    public boolean isSatisfiable() {
      return start >= 0 && end >= start && end < total;
    }
  }

  // ==== MIME Guessing / Headers Helpers ====
  public static String resolveMime(String storedContentType, byte[] data) {
    // A stored type wins over sniffing; otherwise the byte signatures decide.
    String mime = resolveMimeWithoutFilename(storedContentType, data);
    if (mime == null || mime.isBlank()) {
      mime = "application/octet-stream"; // Fallback
    }

    // Data carrying an MP4 signature is always served as video/mp4
    try {
      // An MP4 signature overrides even a stored type, so bytes with "ftyp" stored as
      // "application/octet-stream" come back as video/mp4. Any failure inside this check is
      // swallowed and leaves the earlier MIME.
      if (looksLikeMp4(data) && !"video/mp4".equalsIgnoreCase(mime)) {
        mime = "video/mp4";
      }
    } catch (Throwable ignored) {
    }

    return mime;
  }

  /**
   * For fileId "abc" and mime "image/png" the inline filename is "abc.png"; an unknown mime adds
   * no extension.
   */
  public static HttpHeaders buildInlineHeaders(String mime, String fileId) {
    HttpHeaders h = new HttpHeaders();
    h.setContentType(MediaType.parseMediaType(mime));
    h.set(HttpHeaders.ACCEPT_RANGES, "bytes");
    h.setContentDisposition(
        ContentDisposition.inline().filename(fileId + guessExt(mime)).build());
    h.setCacheControl("public, max-age=2592000"); // 30d
    return h;
  }

  /**
   * Only exact type strings match after lowercasing, so a type carrying parameters such as
   * ";charset=" gives no extension.
   */
  public static String guessExt(String mime) {
    String m = mime.toLowerCase();
    if (m.equals(FILE_TYPE_PDF)) return ".pdf";
    if (m.equals(FILE_TYPE_PNG)) return ".png";
    if (m.equals(FILE_TYPE_JPEG)) return ".jpg";
    if (m.equals("image/gif")) return ".gif";
    if (m.equals("audio/mpeg")) return ".mp3";
    if (m.equals("audio/wav")) return ".wav";
    if (m.equals("audio/ogg")) return ".ogg";
    if (m.equals("audio/mp4") || m.equals("audio/aac") || m.equals("audio/m4a")) return ".m4a";
    if (m.equals("video/mp4")) return ".mp4";
    if (m.equals("video/webm")) return ".webm";
    if (m.equals("video/ogg")) return ".ogv";
    return "";
  }

  /**
   * A Range header is honoured only when the caller supports it and the header uses the "bytes="
   * unit.
   */
  public static boolean shouldUseRange(boolean hasSupport, String rangeHeader) {
    if (!hasSupport) return false;
    return rangeHeader != null && rangeHeader.startsWith("bytes=");
  }

  /**
   * Expects a header that starts with "bytes=". With total 1000: "bytes=-500" gives 500..999;
   * "bytes=-5000" gives 0..999; "bytes=200-" gives 200..999; "bytes=100-5000" clamps to 100..999;
   * "bytes=1000-" is rejected. "bytes=500-100" is returned as 500..100, which isSatisfiable then
   * refuses.
   */
  public static Range parseRange(String rangeHeader, long total) {
    // Soporta: bytes=start-end, bytes=start-, bytes=-suffix
    String rv = rangeHeader.substring("bytes=".length()).trim();
    long start, end;

    // Suffix range: bytes=-500
    if (rv.startsWith("-")) {
      long suffix = parseLongSafe(rv.substring(1), -1);
      // A zero, negative or non-numeric suffix is rejected.
      if (suffix <= 0) return new Range(-1, -1, total);
      start = Math.max(total - suffix, 0);
      end = total - 1;
    } else if (rv.endsWith("-")) {
      // Open range: bytes=start-
      start = parseLongSafe(rv.substring(0, rv.length() - 1), -1);
      if (start < 0) return new Range(-1, -1, total);
      end = total - 1;
    } else {
      String[] p = rv.split("-", 2);
      // Without a dash there is only one part, so the header is rejected.
      if (p.length != 2) return new Range(-1, -1, total);
      start = parseLongSafe(p[0], -1);
      end = parseLongSafe(p[1], -1);
      if (start < 0 || end < 0) return new Range(-1, -1, total);
    }

    // A start at or past the end of the data cannot be served, whatever the end.
    if (start >= total) return new Range(-1, -1, total);
    end = Math.min(end, total - 1);
    return new Range(start, end, total);
  }

  /**
   * Any parse failure, including null or surrounding spaces, returns def; callers pass -1 so a
   * negative result means rejection.
   */
  public static long parseLongSafe(String s, long def) {
    try {
      return Long.parseLong(s);
    } catch (Exception e) {
      return def;
    }
  }

  /**
   * end is inclusive, hence end + 1: start 0, end 499 copies 500 bytes.
   */
  public static byte[] slice(byte[] full, long start, long end) {
    return Arrays.copyOfRange(full, (int) start, (int) (end + 1));
  }

  // ==== Magic numbers / MIME detection helpers ====
  public static String resolveMimeWithoutFilename(String storedContentType, byte[] data) {
    // A stored type that MediaType cannot parse is ignored and sniffing takes over; a valid one is
    // returned in MediaType's normalized form.
    if (storedContentType != null && !storedContentType.isBlank()) {
      try {
        return MediaType.parseMediaType(storedContentType).toString();
      } catch (Exception ignore) {
      }
    }
    // The signatures are tried in this fixed order and the first match decides.
    if (looksLikePdf(data)) return FILE_TYPE_PDF;
    if (looksLikePng(data)) return FILE_TYPE_PNG;
    if (looksLikeJpeg(data)) return FILE_TYPE_JPEG;
    if (looksLikeMp3(data)) return "audio/mpeg";
    if (looksLikeWav(data)) return "audio/wav";
    if (looksLikeOgg(data)) return "audio/ogg";
    if (looksLikeMp4(data)) return "video/mp4";
    if (looksLikeWebm(data)) return "video/webm";

    // Last resort: guessContentTypeFromStream with magic numbers
    try (InputStream is = new ByteArrayInputStream(data)) {
      // The JDK's own stream sniffing may still recognise a type; if it finds none, the result is
      // "application/octet-stream".
      String guess = URLConnection.guessContentTypeFromStream(is);
      if (guess != null) return guess;
    } catch (IOException ignore) {
    }

    return "application/octet-stream";
  }

  public static boolean looksLikePdf(byte[] b) {
    return b.length > 5
        && b[0] == '%'
        && b[1] == 'P'
        && b[2] == 'D'
        && b[3] == 'F'
        && b[4] == '-';
  }

  public static boolean looksLikePng(byte[] b) {
    byte[] sig = {
      -119, 80, 78, 71, 13, 10, 26, 10
    }; // 0x89 'P' 'N' 'G' 0x0D 0x0A 0x1A 0x0A
    if (b.length < sig.length) return false;
    for (int i = 0; i < sig.length; i++) if (b[i] != sig[i]) return false;
    return true;
  }

  /**
   * Both the start marker and the end marker must be present, so truncated JPEG data is not
   * matched here.
   */
  public static boolean looksLikeJpeg(byte[] b) {
    // JPEG: empieza FF D8 y termina FF D9
    return b.length > 3
        && (b[0] & 0xFF) == 0xFF
        && (b[1] & 0xFF) == 0xD8
        && (b[b.length - 2] & 0xFF) == 0xFF
        && (b[b.length - 1] & 0xFF) == 0xD9;
  }

  public static boolean looksLikeMp3(byte[] b) {
    // MP3: ID3 ('ID3') o frame sync 0xFF 0xE0 (11 bits a 1)
    if (b.length >= 3 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') return true;
    // The 0xE0 mask requires the top three bits of the second byte to be set; JPEG's 0xD8 fails
    // this, and JPEG is tested earlier anyway.
    if (b.length >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xE0) == 0xE0) return true;
    return false;
  }

  public static boolean looksLikeWav(byte[] b) {
    // WAV: "RIFF" .... "WAVE"
    return b.length >= 12
        && b[0] == 'R'
        && b[1] == 'I'
        && b[2] == 'F'
        && b[3] == 'F'
        && b[8] == 'W'
        && b[9] == 'A'
        && b[10] == 'V'
        && b[11] == 'E';
  }

  public static boolean looksLikeOgg(byte[] b) {
    // OGG: "OggS"
    return b.length >= 4 && b[0] == 'O' && b[1] == 'g' && b[2] == 'g' && b[3] == 'S';
  }

  public static boolean looksLikeMp4(byte[] b) {
    // MP4/MOV: "ftyp" aparece muy al inicio (offset 4). Buscamos en los primeros ~32 bytes.
    if (b.length < 12) return false;
    // Needs at least 12 bytes and looks for "ftyp" starting at any offset from 4 to 32, where the
    // first box header normally places it at 4.
    for (int i = 4; i <= 32 && i + 3 < b.length; i++) {
      if (b[i] == 'f' && b[i + 1] == 't' && b[i + 2] == 'y' && b[i + 3] == 'p') return true;
    }
    return false;
  }

  public static boolean looksLikeWebm(byte[] b) {
    // WEBM/Matroska: EBML header 0x1A 0x45 0xDF 0xA3
    return b.length >= 4
        && (b[0] & 0xFF) == 0x1A
        && (b[1] & 0xFF) == 0x45
        && (b[2] & 0xFF) == 0xDF
        && (b[3] & 0xFF) == 0xA3;
  }
}
