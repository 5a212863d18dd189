-- Auftragstabelle des Task-Servers (task.server.MainClass, Klasse TMDB). Der Name ist über die
-- Einstellung task.server.TABLE wählbar; GW_SERVER_TASK ist die Voreinstellung. Der Text läuft bei
-- jeder Anmeldung erneut (H2: INIT=RUNSCRIPT) und legt nur an, was fehlt.
-- STARTZEIT und ENDEZEIT: Millisekunden seit 1970; STATUS: 0 initial, 1 vorbereitet,
-- 2 gestartet, 3 abgebrochen, 4 ausgeführt.

CREATE TABLE IF NOT EXISTS GW_SERVER_TASK (
  TASK_OBJ_ID     BIGINT NOT NULL,
  PROC_NAME       VARCHAR(100) NOT NULL,
  USER_NAME       VARCHAR(30),
  PASSWD          VARCHAR(200),
  STARTZEIT       BIGINT,
  STATUS          INTEGER,
  ENDEZEIT        BIGINT,
  DIENSTSTELLE_NR INTEGER,
  PRIMARY KEY (TASK_OBJ_ID, PROC_NAME)
);
