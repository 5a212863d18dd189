-- The tables of the xcnf view framework (H2): the description of the views, their rights and
-- layouts, the users and their profiles, and the values the framework keeps per user.
-- Flags are stored as text: 'x' or a number other than 0 mean yes, NULL and 0 no.
-- VALUE (XCNF_PARAMETER) is a key word of H2 2: connections need the setting NON_KEYWORDS=VALUE
-- (e.g. ";NON_KEYWORDS=VALUE" in the JDBC URL).
set NON_KEYWORDS VALUE;

-- users of the applications; PASSWORD holds the SHA-256 digest of the password as hex digits
create table XCNF_USR (
  USR_ID integer not null primary key,
  USR_NAME varchar(64) not null unique,
  PASSWORD varchar(64)
);

-- profiles: TYPE 1 access profile (which views and rows), TYPE 2 layout profile (which layouts)
create table XCNF_PROFILE (
  TYPE integer not null,
  PROFILE_NR integer not null,
  P_NAME varchar(100),
  primary key (TYPE, PROFILE_NR)
);
create synonym XCNF_PROFILE_V for XCNF_PROFILE;

-- the profiles of a user in an application; EXPERT_LEVEL applies with an access profile
create table XCNF_APP_USR (
  USR_ID integer not null,
  APP_ID integer not null,
  TYPE integer not null,
  PROFILE_NR integer not null,
  EXPERT_LEVEL integer,
  primary key (USR_ID, APP_ID, TYPE, PROFILE_NR)
);
create synonym XCNF_APP_USR_V for XCNF_APP_USR;

-- the views: query (VQ1 continued by VQ2 to VQ5), classes of model and panels, functions and
-- their locations (bit 1 panel, bit 2 menu), statements; RELEVANT_NR 22 marks application views
create table XCNF_VIEW (
  VIEW_NAME varchar(64) not null primary key,
  RELEVANT_NR integer,
  VIEW_TITLE varchar(200),
  SHORT_TITLE varchar(100),
  VQ1 varchar(4000),
  VQ2 varchar(4000),
  VQ3 varchar(4000),
  VQ4 varchar(4000),
  VQ5 varchar(4000),
  CONTAINS_WHERE varchar(2),
  VIEW_ORDER varchar(1000),
  PANEL_TYPE varchar(255),
  PANEL_PARAMS varchar(4000),
  MODEL_TYPE varchar(255),
  MODEL_PARAMS varchar(4000),
  SEL_PANEL_TYPE varchar(255),
  SEL_PANEL_PARAMS varchar(4000),
  CMD_PANEL_TYPE varchar(255),
  CMD_PANEL_PARAMS varchar(4000),
  SORT_COLUMN varchar(200),
  DUP_COLUMNS varchar(1000),
  SELECT_FIRST varchar(2),
  KEY_TYPE integer,
  AC_SQL varchar(4000),
  DELETE_ALLOWED varchar(2),
  AC_TABLE_INDEX integer,
  AGENT_COLUMN varchar(200),
  VIEW_TABLE varchar(2),
  COPY_DESC varchar(200),
  PASTE_DESC varchar(4000),
  TABBED_PANE integer,
  DETAIL_TYPE integer,
  CONFIG_TABLE integer,
  CONFIG_FILTER integer,
  SELECT_BUTTON integer,
  EXPORT_BUTTON integer,
  SAVE_LAYOUT integer,
  SORT_BUTTON integer,
  UP_DOWN integer,
  INSERT_BUTTON integer,
  INSERT_COPY integer,
  DELETE_BUTTON integer,
  REFRESH_BUTTON integer,
  COPY_BUTTON integer,
  PASTE_BUTTON integer,
  SAVE_BUTTON integer,
  SAVE_ACTION varchar(2),
  CROSS_TABLE integer,
  COLUMN_OPTIMIZED integer,
  VALIDATOR varchar(1000),
  VIEW_KEYS varchar(1000),
  UPDATER varchar(4000),
  STD_BUTTONS varchar(2),
  IMPORT_BUTTON integer,
  IMPORT_ACTION varchar(4000),
  INSERT_STATEMENTS varchar(4000),
  UPDATE_STATEMENTS varchar(4000),
  DELETE_STATEMENTS varchar(4000),
  SELECT_MAX integer,
  SELECT_INTERVAL integer,
  CREATOR varchar(1000),
  NEW_CASCADE varchar(2),
  WRAP_EXPORT varchar(2),
  M_EXPERT_LEVEL integer,
  PROPERTIES integer,
  CONFIGURATION varchar(4000)
);

-- the rights of an access profile on a view; profile 0 applies to every profile without a row
create table XCNF_VIEW_CAP (
  VIEW_NAME varchar(64) not null,
  PROFILE_NR integer not null,
  VIEWABLE varchar(2),
  EDITABLE varchar(2),
  ADMIN_RIGHT varchar(2),
  PRIVILEGED_RIGHT varchar(2),
  INSERT_RIGHT varchar(2),
  SELECT_RIGHT varchar(2),
  UPDATE_RIGHT varchar(2),
  DELETE_RIGHT varchar(2),
  IMPORT_RIGHT varchar(2),
  EXPORT_RIGHT varchar(2),
  C_TABLE_RIGHT varchar(2),
  C_SELECT_RIGHT varchar(2),
  C_FILTER_RIGHT varchar(2),
  LAYOUT_RIGHT varchar(2),
  USR_WHERE varchar(4000),
  primary key (VIEW_NAME, PROFILE_NR)
);
create synonym XCNF_VIEW_CAP_V for XCNF_VIEW_CAP;

-- the layouts of a view per layout profile and layout context ('*' for all contexts)
create table XCNF_VIEW_LAYOUT (
  VIEW_NAME varchar(64) not null,
  PROFILE_NR integer not null,
  CONTEXT varchar(200) not null,
  X_POS integer,
  Y_POS integer,
  X_WIDTH integer,
  Y_TOP integer,
  Y_BOTTOM integer,
  BUTTONS integer,
  SCROLLABLE varchar(2),
  COLUMN_LAYOUT varchar(4000),
  FILTER_LAYOUT varchar(4000),
  SORT_LAYOUT varchar(4000),
  EXPORT_LAYOUT varchar(4000),
  EXPERT_LEVEL integer,
  primary key (VIEW_NAME, PROFILE_NR, CONTEXT)
);

-- the columns of a view in the order of the query (COLUMN_INDEX from 0); AP_NR above 0 marks a
-- key column of its table
create table XCNF_COLUMN (
  VIEW_NAME varchar(64) not null,
  COLUMN_NAME varchar(64) not null,
  COLUMN_INDEX integer not null,
  COLUMN_LABEL varchar(200),
  MASK_LABEL varchar(200),
  TOOL_TIP varchar(1000),
  DB_COLUMN varchar(64),
  COLUMN_EXPRESSION varchar(1000),
  TABLE_SYN varchar(64),
  DATA_TYPE varchar(255),
  TYPE_PARAMS varchar(4000),
  DATA_SIZE integer,
  DATA_PRECISION integer,
  DATA_SCALE integer,
  SQL_TYPE integer,
  EDITOR_TYPE varchar(255),
  EDITOR_PARAMS varchar(4000),
  INIT_TYPE varchar(255),
  INIT_PARAMS varchar(4000),
  UPDATE_TYPE varchar(255),
  UPDATE_PARAMS varchar(4000),
  INIT_SELECT varchar(1000),
  SELECT_ENABLED varchar(2),
  NOT_NULL varchar(2),
  USR_NOT_NULL varchar(2),
  COLOUR_NR integer,
  ALIGN_NR integer,
  MASK_PANE varchar(100),
  MASK_POSITION integer,
  SELECT_PANE varchar(100),
  SELECT_POSITION integer,
  DEPENDENT varchar(2),
  IMPORTABLE varchar(2),
  URI varchar(1000),
  COMMENTS varchar(4000),
  AP_NR integer,
  primary key (VIEW_NAME, COLUMN_NAME)
);

-- the rights of an access profile on a column; profile 0 applies to every profile without a row
create table XCNF_COLUMN_CAP (
  VIEW_NAME varchar(64) not null,
  COLUMN_NAME varchar(64) not null,
  PROFILE_NR integer not null,
  SELECTABLE varchar(2),
  READABLE varchar(2),
  EDITABLE integer,
  DISABLE_M_EDIT varchar(2),
  WRITEABLE integer,
  primary key (VIEW_NAME, COLUMN_NAME, PROFILE_NR)
);

-- the selection criteria of a view that are not columns
create table XCNF_SELECT (
  VIEW_NAME varchar(64) not null,
  CRITERIA_NAME varchar(64) not null,
  SELECTOR_TYPE varchar(255),
  SELECTOR_PARAMS varchar(4000),
  CRITERIA_LABEL varchar(200),
  SQL_TEMPLATE varchar(4000),
  EDITOR_TYPE varchar(255),
  EDITOR_PARAMS varchar(4000),
  INIT_SELECT varchar(1000),
  SELECT_ENABLED varchar(2),
  PANE_TYPE varchar(255),
  PANE_PARAMS varchar(4000),
  MASK_PANE varchar(100),
  MASK_POSITION integer,
  primary key (VIEW_NAME, CRITERIA_NAME)
);

-- the saved selection criteria of a view, per context
create table XCNF_SELECT_CRITERIA (
  CONTEXT_NR bigint not null,
  VIEW_NAME varchar(64) not null,
  CRITERIA_NAME varchar(64) not null,
  CRITERIA_VALUE varchar(4000),
  IS_ENABLED varchar(2),
  CRITERIA_NEGATED varchar(2),
  CRITERIA_MODIFIER varchar(2),
  primary key (CONTEXT_NR, VIEW_NAME, CRITERIA_NAME)
);

-- the searches a user saved for a view (CONTEXT); their criteria are kept in XCNF_SELECT_CRITERIA
-- with the ID as CONTEXT_NR
create table XCNF_SEARCH_PREFERENCES (
  ID bigint not null primary key,
  CONTEXT varchar(64) not null,
  CREATOR integer not null
);
create sequence XCNF_SEARCH_PREFERENCES_SEQ;

-- the links from a master view to its detail views; STATUS bits 4 to 7 hide a link at an expert
-- level (one bit per level)
create table XCNF_LINK (
  MASTER_VIEW varchar(64) not null,
  LINK_NAME varchar(64) not null,
  DETAIL_VIEW varchar(64) not null,
  BUTTON_LABEL varchar(200),
  PANE_POS integer,
  WHERE_TEMPLATE varchar(4000),
  CASCADE_COPY varchar(2),
  CASCADE_DELETE varchar(2),
  LINK_TYPE integer,
  DETAIL_TITLE varchar(200),
  HAS_BUTTON varchar(2),
  DEFAULT_LINK varchar(2),
  SELECT_LINK varchar(2),
  EXPORT_LINK varchar(2),
  CONTEXT_MENU varchar(2),
  DETAIL_MODIFIER varchar(4000),
  COLUMN_MODIFIER varchar(4000),
  FRAME_MODIFIER varchar(4000),
  SORT_LIST varchar(1000),
  LINK_CONTROLLER varchar(1000),
  TOOL_TIP varchar(1000),
  STATUS integer,
  LINK_PARAMS varchar(4000),
  primary key (MASTER_VIEW, LINK_NAME)
);

-- the column pairs of a link
create table XCNF_LINK_COLUMN (
  MASTER_VIEW varchar(64) not null,
  LINK_NAME varchar(64) not null,
  MASTER_COLUMN varchar(64) not null,
  DETAIL_COLUMN varchar(64) not null,
  KEY_LINK varchar(2),
  primary key (MASTER_VIEW, LINK_NAME, MASTER_COLUMN, DETAIL_COLUMN)
);

-- the tabs of mask (FILTER_VALUE 1) and selection (FILTER_VALUE 2) of a view; STATUS bits 4 to 7
-- hide a tab in the mask, bits 8 to 11 in the selection, at an expert level
create table XCNF_TAB (
  VIEW_NAME varchar(64) not null,
  FILTER_VALUE integer not null,
  MASK_PANE varchar(100) not null,
  PANE_POSITION integer,
  PANE_TYPE varchar(255),
  PANE_SPEC varchar(200),
  PANE_PARAMS varchar(4000),
  PANE_COLUMNS integer default 0,
  ON_TOP varchar(2),
  STATUS integer,
  primary key (VIEW_NAME, FILTER_VALUE, MASK_PANE)
);

-- the sub masks of a general mask pane while they are edited (view XCNF_GCMP); the pane keeps
-- them in its PANE_PARAMS, so the table holds no rows
create table XCNF_GCMP (
  NAME varchar(100),
  TYPE varchar(255),
  PARAMS varchar(4000),
  POS integer
);

-- the properties of a view (TYPE: the bit of the property kind); the value is V1 continued by V2
-- to V5
create table XCNF_PROPERTY (
  VIEW_NAME varchar(64) not null,
  NAME varchar(64) not null,
  TYPE integer,
  V1 varchar(4000),
  V2 varchar(4000),
  V3 varchar(4000),
  V4 varchar(4000),
  V5 varchar(4000),
  primary key (VIEW_NAME, NAME)
);

-- parameters of a view per layout profile and context, e.g. export profiles (context 'exp')
create table XCNF_PARAMETER (
  PROFILE_NR integer not null,
  VIEW_NAME varchar(64) not null,
  CONTEXT varchar(64) not null,
  NAME varchar(100) not null,
  VALUE varchar(4000),
  primary key (PROFILE_NR, VIEW_NAME, CONTEXT, NAME)
);

-- the keylists read from views
create table XCNF_KEYLIST (
  KEYLIST_NAME varchar(64) not null primary key,
  VIEW_NAME varchar(64),
  KEY_COLUMN varchar(64),
  VALUE_COLUMN varchar(64),
  VALID_COLUMN varchar(64),
  PACKAGE_NAME varchar(255),
  PRELOAD integer
);

-- the variables of a user in an application and access profile
create table XCNF_VARIABLE (
  APP_ID integer not null,
  USR_ID integer not null,
  PROFILE_NR integer not null,
  NAME varchar(64) not null,
  VAR_VALUE varchar(4000),
  primary key (APP_ID, USR_ID, PROFILE_NR, NAME)
);

-- the columns an export profile adds to its view
create table XCNF_ZT_EE (
  VIEW_NAME varchar(64) not null,
  PROFILE_NAME varchar(100) not null,
  ERZ_BENUTZER_NR integer not null,
  COLUMN_NAME varchar(64) not null,
  primary key (VIEW_NAME, PROFILE_NAME, ERZ_BENUTZER_NR, COLUMN_NAME)
);

-- the records, problems and changes of an import
create table XCNF_IMPORT_RECORD (
  VIEW_NAME varchar(64) not null,
  RECORD_NR integer not null,
  primary key (VIEW_NAME, RECORD_NR)
);
create table XCNF_IMPORT_PROBLEM (
  VIEW_NAME varchar(64) not null,
  RECORD_NR integer not null,
  COLUMN_NAME varchar(64),
  PROBLEM varchar(4000),
  ZUSATZ varchar(4000)
);
create table XCNF_IMPORT_CHANGE (
  VIEW_NAME varchar(64) not null,
  RECORD_NR integer not null,
  COLUMN_NAME varchar(64),
  OLD_VALUE varchar(4000),
  NEW_VALUE varchar(4000)
);

-- the saved states of forms, to recover them
create table XF_RECOVERY (
  VIEW_NAME varchar(64) not null,
  NAME varchar(100) not null,
  DATUM timestamp not null,
  XML clob,
  primary key (VIEW_NAME, NAME, DATUM)
);

-- images
create table XF_IMAGE (
  NR integer not null primary key,
  IMAGE blob
);
