/*
 * Integration tests that boot the full application against a PostgreSQL database and drive the
 * stored-file endpoints through MockMvc. Files are created by posting base64 JSON through a helper
 * that also checks the returned asset path. The tests then read files back whole, by byte range or
 * by folder listing, and one test calls the service bean directly for more range forms. Each test
 * uses random ids and folder names, so rows left in the shared database do not collide.
 */
package io.tws2.back_file_bot.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import io.tws2.back_file_bot.service.impl.StoredFileServiceImpl;

import java.util.Base64;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.web.servlet.MockMvc;

@AutoConfigureMockMvc
@SpringBootTest(properties = "spring.datasource.url=jdbc:postgresql://localhost:5432/test")
class StoredFileControllerTest {

    /**
     * Prefix the service puts before an id in payload.path and in folder listings; the tests
     * compare against it literally, although MockMvc opens no socket.
     */
    private static final String ASSETS = "http://localhost:8080/v1/stored-file/assets/";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private StoredFileServiceImpl storedFileServiceImpl;

    /**
     * Posts JSON with contentType pdf and the given text base64-encoded, and requires a 200. It
     * returns the server id from payload.id after checking that payload.path equals ASSETS plus
     * that id.
     */
    private String store(String clientId, String folder, String data) throws Exception {
        String json = "{\"id\":\"" + clientId + "\",\"folder\":\"" + folder + "\",\"contentType\":\"pdf\",\"base64\":\""
                + Base64.getEncoder().encodeToString(data.getBytes()) + "\"}";
        String body = mockMvc.perform(post("/v1/stored-file").contentType(MediaType.APPLICATION_JSON).content(json))
                .andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
        String id = JsonPath.read(body, "$.payload.id");
        assertEquals(ASSETS + id, JsonPath.read(body, "$.payload.path"));
        return id;
    }

    @Test
    void storesAFileAndReplacesItUnderItsClientId() throws Exception {
        String clientId = UUID.randomUUID().toString();
        String id = store(clientId, "DOCS", "%PDF-1.4 first");
        // Reading by id returns the exact stored bytes with the application/pdf content type.
        mockMvc.perform(get("/v1/stored-file/" + id))
                .andExpect(status().isOk())
                .andExpect(content().contentType("application/pdf"))
                .andExpect(content().string("%PDF-1.4 first"));

        // Posting again with the same client id returns the same server id, and the next read
        // returns the new bytes.
        assertEquals(id, store(clientId, "DOCS", "%PDF-1.4 second"));
        mockMvc.perform(get("/v1/stored-file/" + id)).andExpect(content().string("%PDF-1.4 second"));
    }

    @Test
    void rejectsBlankFieldsAndUnknownIds() throws Exception {
        // A whitespace-only folder and an empty base64 both fail @NotBlank. The response is a 400
        // with success false and an entry for each field under payload.fieldErrors.
        mockMvc.perform(post("/v1/stored-file").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"folder\":\" \",\"base64\":\"\"}"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.payload.fieldErrors.folder").exists())
                .andExpect(jsonPath("$.payload.fieldErrors.base64").exists());
        // A random UUID that was never stored yields a 404.
        mockMvc.perform(get("/v1/stored-file/" + UUID.randomUUID())).andExpect(status().isNotFound());
    }

    @Test
    void servesAssetsWholeAndByRange() throws Exception {
        String id = store(UUID.randomUUID().toString(), "DOCS", "%PDF-1.4 data");
        // Without a Range header, the whole 13-byte body comes back with a 200 and an inline
        // Content-Disposition whose filename is the id plus .pdf.
        mockMvc.perform(get("/v1/stored-file/assets/" + id))
                .andExpect(status().isOk())
                .andExpect(header().string("Content-Disposition", "inline; filename=\"" + id + ".pdf\""))
                .andExpect(content().string("%PDF-1.4 data"));
        // Range bounds are inclusive, so 0-3 returns four bytes, %PDF, with a 206 and
        // Content-Range start-end/total.
        mockMvc.perform(get("/v1/stored-file/assets/" + id).header("Range", "bytes=0-3"))
                .andExpect(status().isPartialContent())
                .andExpect(header().string("Content-Range", "bytes 0-3/13"))
                .andExpect(content().string("%PDF"));
        mockMvc.perform(get("/v1/stored-file/assets/" + id).header("Range", "bytes=13-"))
                .andExpect(status().isRequestedRangeNotSatisfiable())
                .andExpect(header().string("Content-Range", "bytes */13"));

        // Calls getByteFileByIdV2 on the bean directly. The suffix -4 of 13 bytes gives indexes 9
        // to 12, the text data.
        ResponseEntity<byte[]> suffix = storedFileServiceImpl.getByteFileByIdV2(id, "bytes=-4", true);
        assertEquals("bytes 9-12/13", suffix.getHeaders().getFirst("Content-Range"));
        assertEquals("data", new String(suffix.getBody()));
        // The end of 100 is clamped to the last index, 12, so this yields the same slice as the
        // suffix form.
        ResponseEntity<byte[]> pastEnd = storedFileServiceImpl.getByteFileByIdV2(id, "bytes=9-100", true);
        assertEquals("bytes 9-12/13", pastEnd.getHeaders().getFirst("Content-Range"));
        assertEquals("data", new String(pastEnd.getBody()));
    }

    @Test
    void listsTheAssetsOfAFolder() throws Exception {
        String folder = "F" + UUID.randomUUID();
        String id = store(UUID.randomUUID().toString(), folder, "%PDF-1.4 x");
        // The folder name is unique, so the listing holds exactly the one asset URL just stored.
        mockMvc.perform(get("/v1/stored-file/folder/" + folder))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.payload.length()").value(1))
                .andExpect(jsonPath("$.payload[0]").value(ASSETS + id));
    }

    @Test
    void testRouteAnswersImages() throws Exception {
        // Expects the plain text images as the body of this route.
        mockMvc.perform(get("/v1/test/images")).andExpect(content().string("images"));
    }
}
