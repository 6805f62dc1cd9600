/*
 * Stand-in for FTDI's D2XX driver (libftd2xx) together with the FTDI relay boards attached to it,
 * which these machines do not have. The build puts it where the FTD2xxJ wrapper looks for the
 * driver it loads through JNA, so the real wrapper runs on it. It holds only the calls that
 * FTD2xxJ makes for the relay tool.
 * The boards are the FT245R and FT232R lines of the board list named by the system property
 * relay.boards, "<chip> <serial> <state hex> [<sensor hex>]"; every write saves the list.
 * In asynchronous bit-bang mode a write sets the outputs and a read gives them back: one byte on
 * an FT245R board, two on an FT232R board. In reset mode a two-byte read gives the sensor's raw
 * reading, low byte first, and nothing on a board without a sensor.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define FT_OK 0
#define FT_DEVICE_NOT_FOUND 2
#define FT_IO_ERROR 4
#define FT_DEVICE_232R 5
#define BITMODE_ASYNC_BITBANG 1
#define MAX_LINES 64

typedef struct {
    int line;
    char chip[16], serial[16];
    unsigned char state[2];
    int size;   /* output bytes */
    int sensor; /* raw reading, or -1 without a sensor */
    int mode;
} Board;

static char path[4096];
static char lines[MAX_LINES][128];
static int line_count;
static Board boards[MAX_LINES];
static int board_count;

/* The list's file name is a system property of the JVM that loaded this library. */
static int read_path(void) {
    JavaVM *vm;
    JNIEnv *env;
    jsize count;
    if (JNI_GetCreatedJavaVMs(&vm, 1, &count) != JNI_OK || count < 1
            || (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK)
        return 0;
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, "relay.boards"));
    if (value == NULL)
        return 0;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(path, sizeof path, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return 1;
}

static void load(void) {
    line_count = board_count = 0;
    FILE *file = read_path() ? fopen(path, "r") : NULL;
    if (file == NULL)
        return;
    while (line_count < MAX_LINES && fgets(lines[line_count], sizeof lines[0], file)) {
        Board *board = &boards[board_count];
        char state[8];
        int fields = sscanf(lines[line_count], "%15s %15s %7s %x",
                board->chip, board->serial, state, (unsigned *) &board->sensor);
        if (fields >= 3 && (!strcmp(board->chip, "FT245R") || !strcmp(board->chip, "FT232R"))) {
            board->line = line_count;
            board->size = strcmp(board->chip, "FT232R") ? 1 : 2;
            for (int i = 0; i < board->size; i++)
                sscanf(state + 2 * i, "%2hhx", &board->state[i]);
            if (fields == 3)
                board->sensor = -1;
            board->mode = 0;
            board_count++;
        }
        line_count++;
    }
    fclose(file);
}

static void save(Board *board) {
    char *line = lines[board->line];
    int length = sprintf(line, "%s %s ", board->chip, board->serial);
    for (int i = 0; i < board->size; i++)
        length += sprintf(line + length, "%02X", board->state[i]);
    if (board->sensor >= 0)
        length += sprintf(line + length, " %04X", board->sensor);
    strcpy(line + length, "\n");
    FILE *file = fopen(path, "w");
    for (int i = 0; file != NULL && i < line_count; i++)
        fputs(lines[i], file);
    if (file != NULL)
        fclose(file);
}

unsigned FT_CreateDeviceInfoList(unsigned *count) {
    load();
    *count = board_count;
    return FT_OK;
}

unsigned FT_GetDeviceInfoDetail(unsigned index, unsigned *flags, unsigned *type, unsigned *id,
        unsigned *location, char *serial, char *description, void **handle) {
    if (index >= (unsigned) board_count)
        return FT_DEVICE_NOT_FOUND;
    Board *board = &boards[index];
    *flags = 0;
    *type = FT_DEVICE_232R;
    *id = 0x04036001;
    *location = index + 1;
    strcpy(serial, board->serial);
    sprintf(description, "%s %s", board->chip, board->size == 1 ? "USB FIFO" : "USB UART");
    *handle = NULL;
    return FT_OK;
}

unsigned FT_OpenEx(const char *serial, unsigned flags, void **handle) {
    for (int i = 0; i < board_count; i++)
        if (!strcmp(boards[i].serial, serial)) {
            *handle = &boards[i];
            return FT_OK;
        }
    return FT_DEVICE_NOT_FOUND;
}

unsigned FT_Close(Board *board) {
    return FT_OK;
}

unsigned FT_SetBitMode(Board *board, unsigned char mask, unsigned char mode) {
    board->mode = mode;
    return FT_OK;
}

unsigned FT_Write(Board *board, const unsigned char *data, unsigned length, unsigned *written) {
    if (board->mode != BITMODE_ASYNC_BITBANG)
        return FT_IO_ERROR;
    *written = length < (unsigned) board->size ? length : (unsigned) board->size;
    memcpy(board->state, data, *written);
    save(board);
    return FT_OK;
}

unsigned FT_Read(Board *board, unsigned char *data, unsigned length, unsigned *read) {
    *read = 0;
    if (board->mode == BITMODE_ASYNC_BITBANG) {
        *read = length < (unsigned) board->size ? length : (unsigned) board->size;
        memcpy(data, board->state, *read);
    } else if (board->sensor >= 0 && length >= 2) {
        data[0] = board->sensor & 0xFF;
        data[1] = board->sensor >> 8;
        *read = 2;
    }
    return FT_OK;
}
