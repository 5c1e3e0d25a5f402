/*
 * Deletes the stored files in one folder created before a cutoff. It fetches matching rows through
 * StoredFileService, then deletes each by UUID one at a time and logs the counts. Any exception is
 * caught and logged, so the scheduler calling it never sees a failure.
 */
package io.tws2.back_file_bot.service.impl;

import io.tws2.back_file_bot.entity.TStoredFile;
import io.tws2.back_file_bot.service.DataCleanupService;
import io.tws2.back_file_bot.service.StoredFileService;

import java.util.Date;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class DataCleanupServiceImpl implements DataCleanupService {

    @Autowired
    private StoredFileService storedFileService;

    @Override
    public void deleteStoredFile(Date daysAgo, String folder) {
        try {
            log.info("Start process deleted files....");
            List<TStoredFile> listStoredFile = storedFileService.findStoredFileCreatedBefore(daysAgo, folder);

            int sizeFile = listStoredFile.size();

            log.info("Size Files: " + listStoredFile.size());

            // An empty result only logs; no delete is attempted.
            if (listStoredFile.size() == 0){
                log.info("Not files for delete.");
            } else {
                log.info("Files found for delete: "+sizeFile);
                log.info("Start Delete files");
                // Deletes run in list order; an exception on one row ends the loop, so the
                // remaining rows wait for a later run.
                listStoredFile.forEach( file -> {
                    storedFileService.deleteById(file.getId());
                });
                log.info("Process delete complete.");
            }


        } catch (Exception e){
            // Only the message is logged, without the stack trace.
            log.error("Error al ejecutar tarea de eliminacion de archivos: "+e.getMessage());
        }
    }
}
