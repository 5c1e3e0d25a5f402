/*
 * Boots the Spring application context from main and enables Spring's scheduling support, so
 * scheduled methods in the context can run.
 */
package io.tws2.back_file_bot;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
public class BackFileBotApplication {

  public static void main(String[] args) {
    SpringApplication.run(BackFileBotApplication.class, args);
  }
}
