package xcnf.core.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

class CronsTest {

    @Test
    void yearAndDayOfYearNarrowTheTimesOfTheFirstSixFields() {
        final LocalDateTime start = LocalDateTime.of(2023, 12, 30, 0, 0);
        final LocalDateTime end = LocalDateTime.of(2024, 1, 3, 23, 59);
        assertEquals(List.of(LocalDateTime.of(2023, 12, 30, 8, 30), LocalDateTime.of(2023, 12, 31, 8, 30),
                LocalDateTime.of(2024, 1, 1, 8, 30), LocalDateTime.of(2024, 1, 2, 8, 30), LocalDateTime.of(2024, 1, 3, 8, 30)),
                Crons.executionTimesFor("0 30 8 * * ? * *", start, end));
        assertEquals(List.of(LocalDateTime.of(2024, 1, 1, 8, 30), LocalDateTime.of(2024, 1, 3, 8, 30)),
                Crons.executionTimesFor("0 30 8 * * ? 2024 1-3/2", start, end));
        assertEquals(List.of(LocalDateTime.of(2023, 12, 31, 8, 30)),
                Crons.executionTimesFor("0 30 8 * * ? 2020-2023 365", start, end));
    }

    @Test
    void expressionWithoutEightFieldsIsRefused() {
        assertThrows(IllegalArgumentException.class,
                () -> Crons.executionTimesFor("0 30 8 * * ?", LocalDateTime.now(), LocalDateTime.now()));
    }
}
