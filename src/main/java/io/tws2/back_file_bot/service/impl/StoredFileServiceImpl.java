/*
 * Stores uploaded files as byte data in database rows and serves them back over HTTP.
 * saveStoredFile decodes base64 from a DTO, updating the row whose fileId matches the DTO id or
 * creating a new one, and returns an asset URL built from api.domain.url plus the row UUID. The
 * read methods resolve that UUID back to a row and return the bytes, either whole or as a byte
 * range with Content-Range headers. Folder listing and the created-before query feed clients and
 * the cleanup job.
 */
package io.tws2.back_file_bot.service.impl;

import io.tws2.back_file_bot.common.transactions.TransactionCustom;
import io.tws2.back_file_bot.common.util.FileUtil;
import io.tws2.back_file_bot.dto.StoredFileDTO;
import io.tws2.back_file_bot.entity.TStoredFile;
import io.tws2.back_file_bot.repository.StoredFileDAO;
import io.tws2.back_file_bot.service.StoredFileService;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

@Service
public class StoredFileServiceImpl implements StoredFileService {

    /**
     * Base prepended to "/v1/stored-file/assets/<uuid>" in both the save response and the folder
     * listing.
     */
    @Value("${api.domain.url}")
    private String apiDomainUrl;

    @Autowired
    private StoredFileDAO storedFileDAO;

    @Override
    public Optional<TStoredFile> findById(String id) {
        // A malformed string makes UUID.fromString throw IllegalArgumentException, which both
        // byte-returning methods let propagate.
        UUID uuidFile = UUID.fromString(id);
        return storedFileDAO.findById(uuidFile);
    }

    /**
     * Not part of the interface; used by findStoredFilesByFolder to avoid loading file bytes.
     */
    public List<UUID> findIdByFolder(String folder) {
       return storedFileDAO.findIdByFolder(folder);
    }

    @Override
    public ResponseEntity<?> saveStoredFile(StoredFileDTO storedFileDTO) {
        String pathImage = this.apiDomainUrl+"/v1/stored-file/assets/";
        Map<String, Object> response = new HashMap<>();

        //ACTUALIZAR ARCHIVO SEGUN ID
        Optional<TStoredFile> storedFileFind = Optional
                .ofNullable(storedFileDTO.getId())
                .flatMap(storedFileDAO::findByFileId);

        // The DTO id is matched against the fileId column, not the primary key. A null id skips
        // the lookup and always creates a row, while a match keeps its UUID so the returned path
        // stays the same.
        TStoredFile storedFile = storedFileFind.orElseGet(() -> {
            TStoredFile newFile = new TStoredFile();
            newFile.setId(UUID.randomUUID()); // Generar nuevo UUID si no existe
            return newFile;
        });

        // Every field is overwritten on update, including the bytes; fileId is set to the DTO id,
        // which may be null.
        storedFile.setFolder(storedFileDTO.getFolder());
        storedFile.setContentType(FileUtil.determineFileType(storedFileDTO.getContentType()));
        storedFile.setFileData(FileUtil.base64ToByte(storedFileDTO.getBase64()));
        storedFile.setFileId(storedFileDTO.getId());

        // The id for the response is read from the entity returned by save.
        TStoredFile storedFileData = storedFileDAO.save(storedFile);
        // The response map has two keys: "path" (base URL plus UUID) and "id".
        response.put("path", pathImage + storedFileData.getId());
        response.put("id", storedFileData.getId());

        return TransactionCustom.ok(response);
    }

    @Override
    public ResponseEntity<byte[]> findStoredFileById(String id) {
        // Returns the whole file with no range handling. The stored content type is passed through
        // determineFileType again, and a null result gives 415 instead of the bytes.
        Optional<TStoredFile> storedFile = this.findById(id);
        if (storedFile.isPresent()) {
            HttpHeaders headers = new HttpHeaders();
            String fileType = FileUtil.determineFileType(storedFile.get().getContentType());
            if (fileType == null) {
                return new ResponseEntity<>(HttpStatus.UNSUPPORTED_MEDIA_TYPE);
            }
            headers.setContentType(MediaType.parseMediaType(fileType));
            return new ResponseEntity<>( storedFile.get().getFileData(), headers, HttpStatus.OK);
        } else {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
    }

    @Override
    public ResponseEntity<byte[]> getByteFileById(String fileId, String rangeHeader, boolean useRange) {
        // Missing rows and rows with null or zero-length data both give 404.
        Optional<TStoredFile> opt = this.findById(fileId);
        if (opt.isEmpty()) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        TStoredFile f = opt.get();
        byte[] data = f.getFileData();
        if (data == null || data.length == 0) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        //Resolver MIME
        String mime = FileUtil.resolveMime(f.getContentType(), data);

        //Cabeceras comunes
        HttpHeaders headers = FileUtil.buildInlineHeaders(mime, fileId);

        // Used both as Content-Length and as the total in every Content-Range header.
        long total = data.length;

        // When shouldUseRange rejects the flag or header pair, the full body goes out as 200.
        if (!FileUtil.shouldUseRange(useRange, rangeHeader)){
            headers.setContentLength(total);
            return new ResponseEntity<>(data, headers, HttpStatus.OK);
        }

        // start and end are written into Content-Range, which in HTTP names an inclusive byte
        // span.
        FileUtil.Range r = FileUtil.parseRange(rangeHeader, total);
        if (!r.isSatisfiable()) {
            headers.set(HttpHeaders.CONTENT_RANGE, "bytes */" + total);
            return new ResponseEntity<>(null, headers, HttpStatus.REQUESTED_RANGE_NOT_SATISFIABLE);
        }

        byte[] slice = FileUtil.slice(data, r.start, r.end);
        headers.set(HttpHeaders.CONTENT_RANGE, String.format("bytes %d-%d/%d", r.start, r.end, total));
        // Content-Length is the slice size, not the file total.
        headers.setContentLength(slice.length);

        return new ResponseEntity<>(slice, headers, HttpStatus.PARTIAL_CONTENT);
    }

    /**
     * Variant that parses Range itself with int arithmetic, picks the MIME without a filename, and
     * sends inline disposition with no name. A header that is absent or not starting with "bytes="
     * gets the full file as 200.
     */
    public ResponseEntity<byte[]> getByteFileByIdV2(String fileId, String rangeHeader, boolean useRange) {

        Optional<TStoredFile> opt = this.findById(fileId);
        if (opt.isEmpty()) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        TStoredFile f = opt.get();
        byte[] data = f.getFileData();
        if (data == null || data.length == 0) {
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }

        // Detectar MIME
        String mime = FileUtil.resolveMimeWithoutFilename(f.getContentType(), data);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType(mime));
        headers.set(HttpHeaders.ACCEPT_RANGES, "bytes");
        headers.setContentDisposition(ContentDisposition.inline().build());

        int fileLength = data.length;

        if (rangeHeader != null && rangeHeader.startsWith("bytes=")) {
            try {
                // Ej: "bytes=0-1023"
                String[] parts = rangeHeader.substring("bytes=".length()).trim().split("-", 2);
                // For a 1000-byte file: "bytes=-200" gives start 800 and end 999; "bytes=500-"
                // gives 500 to 999; "bytes=0-1023" clamps end to 999. "bytes=" or "bytes=0-1,5-6"
                // throws and falls to the full-file catch.
                int start = parts[0].isEmpty() ? Math.max(fileLength - Integer.parseInt(parts[1]), 0) : Integer.parseInt(parts[0]);
                int end   = (parts.length > 1 && !parts[1].isEmpty() && !parts[0].isEmpty())
                        ? Math.min(Integer.parseInt(parts[1]), fileLength - 1)
                        : (fileLength - 1);

                // Validar rango
                if (start < 0 || end >= fileLength || start > end) {
                    // Reached for example by "bytes=1200-" on 1000 bytes (start 1200 exceeds end
                    // 999) or "bytes=-0" (start 1000).
                    headers.set(HttpHeaders.CONTENT_RANGE, "bytes */" + fileLength);
                    return new ResponseEntity<>(null, headers, HttpStatus.REQUESTED_RANGE_NOT_SATISFIABLE);
                }

                // Slice: [start, end] inclusivo, usar end+1 para el límite superior exclusivo
                byte[] slice = Arrays.copyOfRange(data, start, end + 1);
                // Equals end - start + 1, e.g. 200 for bytes 800-999.
                headers.setContentLength(slice.length);
                headers.set(HttpHeaders.CONTENT_RANGE,
                        String.format("bytes %d-%d/%d", start, end, fileLength));

                return new ResponseEntity<>(slice, headers, HttpStatus.PARTIAL_CONTENT);
            } catch (Exception e) {
                // Si el header viene mal formado, devolvemos el archivo completo
                headers.setContentLength(fileLength);
                // Any parse or index error lands here, so a malformed header still gets 200 with
                // the whole body and the Accept-Ranges header.
                return new ResponseEntity<>(data, headers, HttpStatus.OK);
            }
        }

        headers.setContentLength(fileLength);
        return new ResponseEntity<>(data, headers, HttpStatus.OK); //devuelve el arrayByte
    }

    @Override
    public ResponseEntity<?> findStoredFilesByFolder(String folder) {
         // Each id becomes an asset URL in the same form saveStoredFile returns; an unknown folder
         // yields an empty list.
         List<String> listStoresPaths = findIdByFolder(folder).stream().map((id)-> apiDomainUrl+"/v1/stored-file/assets/"+id).collect(Collectors.toList());
        return TransactionCustom.ok(listStoresPaths);
    }

    @Override
    public void deleteById(UUID idFile) {
        storedFileDAO.deleteById(idFile);
    }

    @Override
    public List<TStoredFile> findStoredFileCreatedBefore(Date daysAgo, String folder) {
        // folder is used as a LIKE pattern, so % or _ in it widens the match.
        return storedFileDAO.findStoredFileCreatedBefore(daysAgo, folder);
    }
}
