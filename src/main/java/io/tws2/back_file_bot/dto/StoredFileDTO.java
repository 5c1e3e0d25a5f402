/*
 * Request body for saving a file; folder and base64 must be non-blank, while id and contentType
 * may be left out.
 */
package io.tws2.back_file_bot.dto;

import jakarta.validation.constraints.NotBlank;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StoredFileDTO {

    private String id;

    @NotBlank
    private String folder;

    private String contentType;

    @NotBlank
    private String base64;
}
