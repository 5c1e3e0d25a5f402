/*
 * Declares the stored-file operations: lookup by UUID string, save from a DTO, whole-file or
 * byte-range downloads as HTTP responses, folder listing as asset paths, and the created-before
 * query and delete used by cleanup.
 */
package io.tws2.back_file_bot.service;

import io.tws2.back_file_bot.dto.StoredFileDTO;
import io.tws2.back_file_bot.entity.TStoredFile;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.http.ResponseEntity;

public interface StoredFileService {

    Optional<TStoredFile> findById(String id);

    ResponseEntity<?> saveStoredFile(StoredFileDTO storedFileDTO);

    ResponseEntity<byte[]> findStoredFileById(String id);

    ResponseEntity<byte[]> getByteFileById(String id, String range, boolean useRange);

    ResponseEntity<?> findStoredFilesByFolder(String folder);

    List<TStoredFile> findStoredFileCreatedBefore(Date daysAgo, String folder);

    void deleteById(UUID idFile);
}
