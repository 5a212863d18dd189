-- The descriptions of the framework's own views that the functions of every view open (H2), run
-- after views.sql; they complete or replace the rows views.sql wrote for these views.
set NON_KEYWORDS VALUE;

-- the layout profiles a user loads a layout of (SimpleViewPanel, "Standard-Layout laden"); no
-- choice loads the standard layout (profile 0)
insert into XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, CONTAINS_WHERE, VIEW_ORDER, VIEW_KEYS, VIEW_TABLE)
values ('XLayoutProfile', 'Layout-Profile', 'Layout-Profile', 'select T.PROFILE_NR,T.P_NAME from XCNF_PROFILE T where T.TYPE=2',
  'x', 'T.PROFILE_NR', 'PROFILE_NR', 'x');
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_INDEX, COLUMN_LABEL, DB_COLUMN, TABLE_SYN, SQL_TYPE, AP_NR) values
('XLayoutProfile', 'PROFILE_NR', 0, 'Profil', 'PROFILE_NR', 'T', 4, 1),
('XLayoutProfile', 'P_NAME', 1, 'Name', 'P_NAME', 'T', 12, 0);

-- the saved searches of the search dialog (SelectDialog, "Laden" and "Speichern"): a new one gets
-- the next number, the view (set by the dialog) and the user
insert into XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS, VIEW_TABLE, STD_BUTTONS,
    INSERT_BUTTON, DELETE_BUTTON, DELETE_ALLOWED)
values ('XCNF_SEARCH_PREFERENCES', 'Sucheinstellungen', 'Sucheinstellungen',
  'select T.ID,T.CONTEXT,T.CREATOR from XCNF_SEARCH_PREFERENCES T', 'T.ID', 'ID', 'x', 'x', 1, 1, 'x');
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_INDEX, COLUMN_LABEL, DB_COLUMN, TABLE_SYN, SQL_TYPE, NOT_NULL,
    INIT_TYPE, INIT_PARAMS, AP_NR) values
('XCNF_SEARCH_PREFERENCES', 'ID', 0, 'Nr', 'ID', 'T', -5, 'x',
  'xcnf.core.view.column.value.generator.SequenceNumber', 'XCNF_SEARCH_PREFERENCES_SEQ Long', 1),
('XCNF_SEARCH_PREFERENCES', 'CONTEXT', 1, 'View', 'CONTEXT', 'T', 12, 'x', null, null, 0),
('XCNF_SEARCH_PREFERENCES', 'CREATOR', 2, 'Benutzer', 'CREATOR', 'T', 4, 'x',
  'xcnf.core.view.column.value.generator.PropertyValueGenerator', '${userid}', 0);

-- the sub masks of a general mask pane, edited in a dialog ("Edit" of the mask configuration)
insert into XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_TABLE, STD_BUTTONS, CMD_PANEL_TYPE,
    INSERT_BUTTON, DELETE_BUTTON, DELETE_ALLOWED)
values ('XCNF_GCMP', 'Teilmasken', 'Teilmasken', 'select T.NAME,T.TYPE,T.PARAMS,T.POS from XCNF_GCMP T', 'T.POS', 'x', 'x',
  'xcnf.core.view.panel.cmd.OkAbbCmdPanel', 1, 1, 'x');
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_INDEX, COLUMN_LABEL, DB_COLUMN, TABLE_SYN, SQL_TYPE) values
('XCNF_GCMP', 'NAME', 0, 'Name', 'NAME', 'T', 12),
('XCNF_GCMP', 'TYPE', 1, 'Typ', 'TYPE', 'T', 12),
('XCNF_GCMP', 'PARAMS', 2, 'Parameter', 'PARAMS', 'T', 12),
('XCNF_GCMP', 'POS', 3, 'Position', 'POS', 'T', 4);
-- the sub masks are moved up and down, their position follows their row
update XCNF_VIEW set SORT_COLUMN = 'POS', UP_DOWN = 1 where VIEW_NAME = 'XCNF_GCMP';

-- the mask tabs of all views, to copy them into the mask configuration ("Copy")
insert into XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, CONTAINS_WHERE, VIEW_ORDER, VIEW_KEYS, VIEW_TABLE)
values ('XCNF_VIEW_TAB', 'Masken der Views', 'Masken der Views',
  'select T.VIEW_NAME,T.MASK_PANE,T.PANE_TYPE from XCNF_TAB T where T.FILTER_VALUE=1', 'x', 'T.VIEW_NAME,T.PANE_POSITION',
  'VIEW_NAME,MASK_PANE', 'x');
insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_INDEX, COLUMN_LABEL, DB_COLUMN, TABLE_SYN, SQL_TYPE, AP_NR) values
('XCNF_VIEW_TAB', 'VIEW_NAME', 0, 'View', 'VIEW_NAME', 'T', 12, 1),
('XCNF_VIEW_TAB', 'MASK_PANE', 1, 'Maske', 'MASK_PANE', 'T', 12, 2),
('XCNF_VIEW_TAB', 'PANE_TYPE', 2, 'Typ', 'PANE_TYPE', 'T', 12, 0);

-- the saved criteria are kept by their own model, which the search dialogs use
update XCNF_VIEW set MODEL_TYPE = 'xcnf.core.view.select.SimpleCriteriaSaveModel' where VIEW_NAME = 'XCNF_SELECT_CRITERIA';

-- the saved criteria and the tabs: their flags
update XCNF_COLUMN set DATA_TYPE = 'Boolean'
where VIEW_NAME = 'XCNF_SELECT_CRITERIA' and COLUMN_NAME in ('IS_ENABLED', 'CRITERIA_NEGATED')
   or VIEW_NAME = 'XCNF_TAB' and COLUMN_NAME = 'ON_TOP';

-- the rights of every profile (0) on the views above: the layout profiles and the mask tabs are
-- only read
insert into XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR, VIEWABLE, EDITABLE, INSERT_RIGHT, SELECT_RIGHT, UPDATE_RIGHT, DELETE_RIGHT) values
('XLayoutProfile', 0, 'x', null, null, 'x', null, null),
('XCNF_VIEW_TAB', 0, 'x', null, null, 'x', null, null),
('XCNF_SEARCH_PREFERENCES', 0, 'x', 'x', 'x', 'x', 'x', 'x'),
('XCNF_GCMP', 0, 'x', 'x', 'x', 'x', 'x', 'x');
-- on their columns: a saved search is written when it is new, not edited
insert into XCNF_COLUMN_CAP (VIEW_NAME, COLUMN_NAME, PROFILE_NR, SELECTABLE, READABLE, EDITABLE, WRITEABLE)
select VIEW_NAME, COLUMN_NAME, 0, 'x', 'x',
    case when VIEW_NAME in ('XLayoutProfile', 'XCNF_VIEW_TAB', 'XCNF_SEARCH_PREFERENCES') then 0 else 2 end,
    case when VIEW_NAME in ('XLayoutProfile', 'XCNF_VIEW_TAB') then 0
         when VIEW_NAME = 'XCNF_SEARCH_PREFERENCES' then 1 else 2 end
from XCNF_COLUMN where VIEW_NAME in ('XLayoutProfile', 'XCNF_VIEW_TAB', 'XCNF_SEARCH_PREFERENCES', 'XCNF_GCMP');
-- their layout for all contexts
insert into XCNF_VIEW_LAYOUT (VIEW_NAME, PROFILE_NR, CONTEXT)
select VIEW_NAME, 0, '*' from XCNF_VIEW where VIEW_NAME in ('XLayoutProfile', 'XCNF_VIEW_TAB', 'XCNF_SEARCH_PREFERENCES', 'XCNF_GCMP');

-- the file is kept small: the database is compacted when the script ends
shutdown compact;
