/*
 * Runs a daily job that hands DataCleanupService the cutoff from TimeCustomUtil.daysAgo(90) and
 * the "VOUCHER" folder, so old voucher files are deleted.
 */
package io.tws2.back_file_bot.scheduled;

import io.tws2.back_file_bot.service.DataCleanupService;
import io.tws2.back_file_bot.util.TimeCustomUtil;

import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class DataCleanupScheduler {

    @Autowired
    private DataCleanupService dataCleanupService;

    /**
     * Six-field Spring cron (second 0, minute 30, hour 3, every day), evaluated in the
     * America/Guayaquil zone rather than the server's zone.
     */
    @Scheduled(cron = "0 30 3 * * *", zone = "America/Guayaquil") // Espera las 3:30am
    public void deleteFileVoucher() {
        Date daysAgo = TimeCustomUtil.daysAgo(90);
        dataCleanupService.deleteStoredFile(daysAgo, "VOUCHER");
    }
}
