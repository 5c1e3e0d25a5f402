/*
 * Integration test for DataCleanupScheduler.deleteFileVoucher against PostgreSQL. It saves rows
 * through the repository, backdates them with SQL, runs the cleanup once and checks which rows
 * remain. Only VOUCHER rows older than ninety days are expected to be removed.
 */
package io.tws2.back_file_bot.scheduled;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.tws2.back_file_bot.entity.TStoredFile;
import io.tws2.back_file_bot.repository.StoredFileDAO;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(properties = "spring.datasource.url=jdbc:postgresql://localhost:5432/test")
class DataCleanupSchedulerTest {

    @Autowired
    private DataCleanupScheduler dataCleanupScheduler;

    @Autowired
    private StoredFileDAO storedFileDAO;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Saves a one-byte file, then backdates created_at with SQL, because Hibernate stamps that
     * column at insert and never updates it. The make_interval call is PostgreSQL syntax.
     */
    private UUID store(String folder, int ageInDays) {
        TStoredFile file = new TStoredFile();
        file.setId(UUID.randomUUID());
        file.setFolder(folder);
        file.setFileData(new byte[] {1});
        storedFileDAO.save(file);
        jdbcTemplate.update("UPDATE tstored_file SET created_at = now() - make_interval(days => ?) WHERE id = ?",
                ageInDays, file.getId());
        return file.getId();
    }

    @Test
    void deletesOnlyVoucherFilesOlderThanNinetyDays() {
        // Ages of 91 and 89 days sit on either side of the 90-day cut-off, and the OTHER row
        // checks that the folder filter holds.
        UUID oldVoucher = store("VOUCHER", 91);
        UUID newVoucher = store("VOUCHER", 89);
        UUID oldOther = store("OTHER", 91);

        dataCleanupScheduler.deleteFileVoucher();

        assertFalse(storedFileDAO.existsById(oldVoucher));
        assertTrue(storedFileDAO.existsById(newVoucher));
        assertTrue(storedFileDAO.existsById(oldOther));
    }
}
