/*
 * Declares a fixed table of distinct integer keys, one per drawable name, held on the companion
 * object so they are read as Drawables.NAME without an instance. Values fall into bands by kind:
 * 0–40 for overlays, backgrounds and widget parts, 100–155 for general icons, 200–202 for bookmark
 * icons, 300 for the logo, 400–458 for menu icons and 600–601 for progress drawables. No two
 * constants share a number, so a value maps back to exactly one name.
 */
package com.uncopt.android.filebrowser.sdk

/**
 * Holds no instance state, so creating a Drawables object gives nothing beyond what the companion
 * already provides.
 */
class Drawables{
    /**
     * These are plain val properties rather than const, so Java code reaches them through the
     * companion's getters, such as Drawables.Companion.getROW(), and they cannot be used where a
     * compile-time constant is required.
     */
    companion object{
        /**
         * The first band runs from 0 up to 31, covering state overlays, row and cell backgrounds,
         * separators and form controls.
         */
        val FOCUSED_OVERLAY = 0
        val PRESSED_OVERLAY = 1
        val LONG_PRESSED_OVERLAY = 2
        val SELECTED_OVERLAY = 3
        val STRIPES = 4
        val SWITCH_THUMB = 5
        val SWITCH_TRACK = 6
        val STATEFUL = 7
        val ROW = 8
        val STRIPED_ROW = 9
        val CELL = 10
        val STRIPED_CELL = 11
        val HEADER_SEPARATOR = 12
        val LIST_SEPARATOR = 13
        val DROPDOWN_IC_ARROW = 14
        val BTN_NORMAL = 15
        val BTN_CHECK = 16
        val BTN_RADIO = 17
        val TEXTFIELD = 18
        val DIALOG = 19
        /**
         * Numbering continues at 23 after 19, so 20 to 22 name no drawable here, and 26 is skipped
         * again before STRIPES_ALTERNATE.
         */
        val TRANSPARENT = 23
        val GRADIENT = 24
        val LIST_SEPARATOR_NO_CHECKED_HIGHLIGHT = 25
        val STRIPES_ALTERNATE = 27
        val STRIPED_ALTERNATE_ROW = 28
        val STRIPED_ALTERNATE_CELL = 29
        val DIVIDER = 30
        val TAB = 31
        /**
         * Stands alone at 40, after the last band entry at 31.
         */
        val IC_ACTION_BAR_BACK = 40
        /**
         * General icons run without gaps from 100 to 155.
         */
        val IC_APP = 100
        val IC_ARCHIVE = 101
        val IC_AUDIO = 102
        val IC_BLUETOOTH = 103
        val IC_BOOK = 104
        val IC_BUG = 105
        val IC_CAMERA = 106
        val IC_DEVICE = 107
        val IC_DOWNLOADS = 108
        val IC_FILE = 109
        val IC_FILESYSTEM = 110
        val IC_FOLDER = 111
        val IC_FTP = 112
        val IC_GHOST = 113
        val IC_KEY = 114
        val IC_LAN = 115
        val IC_LIGHTBULB = 116
        val IC_MIMES = 117
        val IC_OVERWRITE = 118
        val IC_PDF = 119
        val IC_PICTURE = 120
        val IC_PLUG = 121
        val IC_REFRESH = 122
        val IC_REMOUNT = 123
        val IC_SAFE = 124
        val IC_SCAN = 125
        val IC_SCREENSHOT = 126
        val IC_SCRIPT = 127
        val IC_SDCARD = 128
        val IC_SKULL = 129
        val IC_SOCKET = 130
        val IC_TEXT = 131
        val IC_TRASHCAN = 132
        val IC_USB = 133
        val IC_VIDEO = 134
        val IC_WEB = 135
        val IC_HOST = 136
        val IC_CASE_SENSITIVE = 137
        val IC_CASE_INSENSITIVE = 138
        val IC_MARKET = 139
        val IC_LAUNCHER_ICON = 140
        val IC_BOX = 141
        val IC_GOOGLE_DRIVE = 142
        val IC_DROPBOX = 143
        val IC_SKYDRIVE = 144
        val IC_WIFI_DIRECT = 145
        val IC_ACCOUNT = 146
        val IC_NEW_ACCOUNT = 147
        val IC_CHARCODES = 148
        val IC_BANDAID = 149
        val IC_SDK = 150
        val IC_SERVER = 151
        val IC_NEW_SERVER = 152
        val IC_DOWNLOAD_TIMES = 153
        val IC_DONATIONS = 154
        val IC_PICTURE_FRAME = 155
        /**
         * Bookmark icons occupy 200 to 202, apart from the plain file and folder icons at 109 and
         * 111.
         */
        val IC_BOOKMARK_ARCHIVE = 200
        val IC_BOOKMARK_FILE = 201
        val IC_BOOKMARK_FOLDER = 202
        /**
         * The only entry in the 300 band.
         */
        val IC_LOGO = 300
        /**
         * Menu icons start at 400 and run through 458.
         */
        val IC_MENU_ALPHA = 400
        val IC_MENU_ASCENDING = 401
        val IC_MENU_DESCENDING = 402
        val IC_MENU_BOOKMARK = 403
        val IC_MENU_CANCEL = 404
        val IC_MENU_CENTER = 405
        val IC_MENU_COMMIT = 406
        val IC_MENU_COPY = 407
        val IC_MENU_CUT = 408
        val IC_MENU_DELETE = 409
        val IC_MENU_UP = 410
        val IC_MENU_DOWN = 411
        val IC_MENU_GRID = 412
        val IC_MENU_LEFT = 413
        val IC_MENU_LIST = 414
        val IC_MENU_LOGOUT = 415
        val IC_MENU_NEW_ARCHIVE = 416
        val IC_MENU_NEW_FILE = 417
        val IC_MENU_NEW_FOLDER = 418
        val IC_MENU_OK = 419
        val IC_MENU_OPEN = 420
        val IC_MENU_OVERFLOW = 421
        val IC_MENU_PASTE = 422
        val IC_MENU_PERMISSIONS = 423
        val IC_MENU_RENAME = 424
        val IC_MENU_RIGHT = 425
        val IC_MENU_ROTATE = 426
        val IC_MENU_SEARCH = 427
        val IC_MENU_SELECT_ALL = 428
        val IC_MENU_SELECT_INVERT = 429
        val IC_MENU_SELECT_FILES = 430
        val IC_MENU_SELECT_NONE = 431
        val IC_MENU_SETTINGS = 432
        val IC_MENU_SHARE = 433
        val IC_MENU_SIZE = 434
        val IC_MENU_SORT = 435
        val IC_MENU_TIME = 436
        val IC_MENU_UPDATE = 437
        val IC_MENU_VIEW = 438
        val IC_MENU_EXTRACT = 439
        val IC_MENU_HELP = 440
        val IC_MENU_EXIT = 441
        val IC_MENU_FILTER = 442
        /**
         * 443 is skipped, so the menu band is contiguous except at that one value.
         */
        val IC_MENU_SELECT = 444
        val IC_MENU_FIRE = 445
        val IC_MENU_RUN = 446
        val IC_MENU_SLEEP = 447
        val IC_MENU_HEARTBEAT = 448
        val IC_MENU_ERROR = 449
        /**
         * The six combined sort icons sit apart from IC_MENU_SORT, IC_MENU_TIME, IC_MENU_SIZE and
         * the single-direction icons above.
         */
        val IC_MENU_SORT_BY_TIME_ASCENDING = 450
        val IC_MENU_SORT_BY_TIME_DESCENDING = 451
        val IC_MENU_SORT_BY_SIZE_ASCENDING = 452
        val IC_MENU_SORT_BY_SIZE_DESCENDING = 453
        val IC_MENU_SORT_ALPHA_ASCENDING = 454
        val IC_MENU_SORT_ALPHA_DESCENDING = 455
        val IC_MENU_CANCELED = 456
        val IC_MENU_ADD = 457
        val IC_MENU_REMOVE = 458
        /**
         * Progress drawables start a separate band at 600, after the last menu icon at 458.
         */
        val PROGRESS_INDETERMINATE = 600
        val PROGRESS_FILL = 601
    }
}
