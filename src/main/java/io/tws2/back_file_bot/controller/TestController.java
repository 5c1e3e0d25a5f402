/*
 * Answers GET requests at v1/test/images with the fixed text "images".
 */
package io.tws2.back_file_bot.controller;

import io.tws2.back_file_bot.service.DataCleanupService;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@RequestMapping("v1/test")
public class TestController {
    private final DataCleanupService dataCleanupService;

    @GetMapping("images")
    public String getImages() {
        return "images";
    }
}
