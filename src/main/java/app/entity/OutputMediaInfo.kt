package app.entity

/**
 * The media a draft's edit produced; kept in the draft's edit.json as "output_media_info".
 */
class OutputMediaInfo
