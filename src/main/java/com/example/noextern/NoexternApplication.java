/*
 * Runs as a Spring Cloud Task that records its own execution id at task start, then uses an
 * application runner to wait 45 seconds and set that execution's external execution id to null in
 * the task repository. The shared executionId field links the start listener to the runner, and
 * the finished execution is printed when the task ends.
 */
package com.example.noextern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.task.configuration.EnableTask;
import org.springframework.cloud.task.listener.annotation.AfterTask;
import org.springframework.cloud.task.listener.annotation.BeforeTask;
import org.springframework.cloud.task.repository.TaskExecution;
import org.springframework.cloud.task.repository.TaskRepository;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
@EnableTask
public class NoexternApplication {

    public static void main(String[] args) {
        SpringApplication.run(NoexternApplication.class, args);
    }

    @Autowired
    public TaskRepository taskRepository;

    /**
     * Stays 0 until beforeTask assigns it, so the runner depends on that listener having run
     * first.
     */
    public long executionId;

    @Bean
    public ApplicationRunner applicationRunner() {
        return new ApplicationRunner() {

            @Override
            public void run(ApplicationArguments args) throws Exception {
                System.out.println("Cleaning out external execution id " + executionId);
                // Wait before clearing the external execution id of the current execution
                Thread.sleep(45000L);
                taskRepository.updateExternalExecutionId(executionId, null);
            }
        };

    }

    @BeforeTask
    public void beforeTask(TaskExecution taskExecution) {
        // Spring Cloud Task calls this at task start, ahead of application runners, so the runner
        // reads the current id.
        this.executionId = taskExecution.getExecutionId();
    }

    @AfterTask
    public void afterTask(TaskExecution taskExecution) {
        // Prints the execution's string form once the task completes.
        System.out.println(taskExecution);
    }
}
