/*
 * Spring Data JPA repository for TStoredFile rows keyed by UUID. It adds an id-only folder query,
 * a created-before query for cleanup, and a lookup by the DTO-supplied fileId that saves use to
 * update an existing row.
 */
package io.tws2.back_file_bot.repository;

import io.tws2.back_file_bot.entity.TStoredFile;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface StoredFileDAO  extends JpaRepository<TStoredFile, UUID> {

    @Query("SELECT id FROM TStoredFile WHERE folder = :folder")
    List<UUID> findIdByFolder(String folder);

    /**
     * LIKE without % or _ in the pattern acts as an exact match, so the scheduler's "VOUCHER"
     * matches only that folder. Rows whose createdAt equals the cutoff are kept.
     */
    @Query("SELECT d FROM TStoredFile d WHERE d.createdAt < :daysAgo and d.folder like :folder")
    List<TStoredFile> findStoredFileCreatedBefore(@Param("daysAgo") Date daysAgo, @Param("folder") String folder);

    Optional<TStoredFile> findByFileId(String fileId);
}
