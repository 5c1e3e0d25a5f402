/*
 * JPA entity for one stored file: a UUID key, a separate string fileId, a folder, a content type
 * and the raw bytes. Hibernate sets createdAt on insert, and the column is never updated
 * afterwards.
 */
package io.tws2.back_file_bot.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;

import java.util.Date;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.CreationTimestamp;

@Getter
@Setter
@Entity
public class TStoredFile {

    @Id
    private UUID id;

    private String fileId;

    private String folder;

    private String contentType;

    private byte[] fileData;

    @CreationTimestamp
    @Column(updatable = false)
    private Date createdAt;
}
