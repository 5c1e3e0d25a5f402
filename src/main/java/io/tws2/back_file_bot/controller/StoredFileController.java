/*
 * Exposes stored files over HTTP under v1/stored-file and hands each request to StoredFileService,
 * returning whatever response the service builds. Saving first checks the bean-validation result
 * on the posted JSON and answers with field errors without reaching the service. Reading can fetch
 * a file by id, serve an asset with optional Range support, or list a folder.
 */
package io.tws2.back_file_bot.controller;

import io.tws2.back_file_bot.common.transactions.TransactionCustom;
import io.tws2.back_file_bot.dto.StoredFileDTO;
import io.tws2.back_file_bot.service.StoredFileService;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@RequestMapping("v1/stored-file")
public class StoredFileController {
    private final StoredFileService storedFileService;

    @PostMapping
    public ResponseEntity<?> saveStoredFile(@Valid @RequestBody StoredFileDTO storedFileDTO, BindingResult result) {
        // BindingResult has to follow the @Valid parameter so that validation failures arrive here
        // instead of throwing; the tests expect a 400 with one entry per bad field.
        if (result.hasErrors()) {
            return TransactionCustom.errorFields(result);
        }
        return storedFileService.saveStoredFile(storedFileDTO);
    }

    @GetMapping("{id}")
    public ResponseEntity<byte[]> findStoredFileById(@PathVariable String id) {
        return storedFileService.findStoredFileById(id);
    }

    @GetMapping("assets/{id}")
    public ResponseEntity<byte[]> getByteFileById(
            @PathVariable String id, @RequestHeader(value = HttpHeaders.RANGE, required = false) String range) {
        // A request without a Range header passes null here; the tests expect 200 with the whole
        // file then, 206 for a satisfiable range and 416 otherwise.
        return storedFileService.getByteFileById(id, range, true);
    }

    @GetMapping("folder/{folder}")
    public ResponseEntity<?> findStoredFilesByFolder(@PathVariable String folder) {
        return storedFileService.findStoredFilesByFolder(folder);
    }
}
