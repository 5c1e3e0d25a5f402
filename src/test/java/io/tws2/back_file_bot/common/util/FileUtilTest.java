/*
 * Unit tests for FileUtil, run without Spring. They cover the Range-header parser, the mapping
 * from short type names to MIME types, and MIME resolution from leading bytes.
 */
package io.tws2.back_file_bot.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class FileUtilTest {

  /**
   * Parses against a 10-byte file, so the last valid index is 9.
   */
  private static void assertRange(String header, long start, long end) {
    FileUtil.Range r = FileUtil.parseRange(header, 10);
    assertEquals(start, r.start, header);
    assertEquals(end, r.end, header);
  }

  @Test
  void parseRangeReadsEachFormAndRejectsBadOnes() {
    assertRange("bytes=2-5", 2, 5);
    // An end past the file is clamped to 9, and the suffix form -3 means the last three bytes,
    // indexes 7 through 9.
    assertRange("bytes=5-100", 5, 9);
    assertRange("bytes=7-", 7, 9);
    assertRange("bytes=-3", 7, 9);
    // A start equal to the length, non-numeric bounds and a reversed range each come back as an
    // unsatisfiable range.
    assertFalse(FileUtil.parseRange("bytes=10-", 10).isSatisfiable());
    assertFalse(FileUtil.parseRange("bytes=a-b", 10).isSatisfiable());
    assertFalse(FileUtil.parseRange("bytes=6-2", 10).isSatisfiable());
  }

  @Test
  void determineFileTypeMapsShortNames() {
    assertEquals("image/png", FileUtil.determineFileType("png"));
    assertEquals("application/pdf", FileUtil.determineFileType("pdf"));
    assertEquals("image/jpeg", FileUtil.determineFileType("jpg"));
    assertEquals("image/jpeg", FileUtil.determineFileType("jpeg"));
    // A value already in type/subtype form passes through unchanged, and an empty name maps to
    // null.
    assertEquals("audio/mpeg", FileUtil.determineFileType("audio/mpeg"));
    assertNull(FileUtil.determineFileType(""));
  }

  @Test
  void resolveMimeSniffsBytesAndServesMp4AsVideo() {
    byte[] png = {-119, 80, 78, 71, 13, 10, 26, 10, 0};
    byte[] pdf = "%PDF-1.4 x".getBytes(StandardCharsets.US_ASCII);
    byte[] mp4 = "\0\0\0\u0018ftypisom\0\0".getBytes(StandardCharsets.US_ASCII);
    // With a null or empty declared type, the result comes from the leading bytes alone.
    assertEquals("image/png", FileUtil.resolveMime(null, png));
    assertEquals("application/pdf", FileUtil.resolveMime("", pdf));
    // The declared audio/mpeg is overridden here, because these bytes resolve to video/mp4.
    assertEquals("video/mp4", FileUtil.resolveMime("audio/mpeg", mp4));
  }
}
