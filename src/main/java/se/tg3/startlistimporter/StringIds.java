/*
 * Maps the names used in this package to the app's string resources: help texts, URI and file
 * errors, CSV parse errors and XML errors.
 */
package se.tg3.startlistimporter;

import se.tg3.startclock.R;

/**
 * This app's texts under the names this package uses.
 */
final class StringIds {
    // The default start name of the persons of a CSV start list.
    static final int appTitle = R.string.import_default_start_name;
    static final int helpTitle = R.string.import_title;
    static final int helpMessage = R.string.import_help;
    static final int noUriError = R.string.import_null_uri;
    static final int noSchemeError = R.string.import_null_uri_scheme;
    static final int noPathError = R.string.import_invalid_file_path;
    static final int unsupportedSchemeError = R.string.import_unhandled_uri_scheme;
    static final int fileNotFoundError = R.string.import_file_not_found;
    // Indexed by CsvParserTask's error numbers.
    static final int errorEmptyFile = R.string.import_csv_is_empty;
    static final int errorBadHeader = R.string.import_csv_bad_header;
    static final int errorBadRow = R.string.import_csv_wrong_number_of_fields;
    static final int errorBadTime = R.string.import_csv_invalid_start_time;
    static final int errorBadNumber = R.string.import_csv_bad_number;
    static final int errorBadName = R.string.import_csv_missing_field;
    static final int errorUnknown = R.string.import_csv_io_error;
    /**
     * unknownError and the two XML texts lie outside that numbered run.
     */
    static final int unknownError = R.string.import_csv_error;
    static final int xmlParseErrorFormat = R.string.import_xml_parse_error_format;
    static final int xmlEmptyError = R.string.import_zero_participants;

    private StringIds() {
    }
}
