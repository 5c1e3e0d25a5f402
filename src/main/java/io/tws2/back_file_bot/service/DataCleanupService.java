/*
 * Contract for deleting one folder's stored files created before a cutoff.
 */
package io.tws2.back_file_bot.service;

import java.util.Date;

public interface DataCleanupService {

    void deleteStoredFile(Date daysAgo, String folder);
}
