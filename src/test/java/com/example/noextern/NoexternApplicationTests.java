/*
 * Starts the task application with the external execution id ext-42, then checks through the task
 * repository that this run's execution has no external id and exit code zero, and that the run
 * logged both the clearing and its execution.
 */
package com.example.noextern;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.cloud.task.repository.TaskExecution;
import org.springframework.cloud.task.repository.TaskExplorer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Captures console output during the test so the logged lines can be asserted afterwards.
 */
@ExtendWith(OutputCaptureExtension.class)
class NoexternApplicationTests {

    @Test
    void clearsTheExternalExecutionIdOfItsOwnExecution(CapturedOutput output) {
        try (ConfigurableApplicationContext context = SpringApplication.run(NoexternApplication.class,
                "--spring.cloud.task.external-execution-id=ext-42")) {
            // The id is read from a field on the application bean, so the lookup targets this
            // run's own execution.
            long id = context.getBean(NoexternApplication.class).executionId;
            TaskExecution execution = context.getBean(TaskExplorer.class).getTaskExecution(id);
            assertThat(execution.getExternalExecutionId()).isNull();
            assertThat(execution.getExitCode()).isZero();
            // The trailing comma pins the exact id, so for id 4 the text "executionId=42," would
            // not match.
            assertThat(output).contains("Cleaning out external execution id " + id,
                    "TaskExecution{executionId=" + id + ",");
        }
    }
}
