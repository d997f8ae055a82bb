/*
 * Stand-in for the native programming engine that com.st.api.Programmer loads through JNA
 * (library name "programmer"). The real engine drives a debug probe and a device; this one drives
 * no hardware and works on a simulated device instead:
 *  - a main memory of 1 MiB at 0x08000000, erased to 0xFF, that fillMemory fills and readMemory
 *    returns;
 *  - external loaders: getExternalLoaders lists the *.stldr files of the folder it is given, and
 *    setExternalLoaderPath / removeExternalLoader load and unload one. A .stldr file of this
 *    stand-in is a text description, one "key=value" per line ('#' starts a comment):
 *        name=<device name>   type=<type code 0..10>   start=<start address>
 *        size=<size in bytes>   page=<page size>        (numbers in decimal or 0x hex)
 *  - option bytes: a fixed description (two banks, categories, bits of the four display kinds),
 *    whose values WriteOptionBytes changes from "NAME=VALUE" pairs separated by blanks.
 * Results: 1 means success for fillMemory, readMemory and WriteOptionBytes; getExternalLoaders
 * gives 0 when it found loaders and 1 otherwise.
 */
#include <ctype.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define PATH_LEN 260
#define NAME_LEN 100
#define DESC_LEN 256
#define MAX_LOADED 32
#define MEM_BASE 0x08000000u
#define MEM_SIZE 0x100000u

/* Struct layouts shared with the Structure classes of com.st.api.IProgrammer. */
typedef struct {
    char filePath[PATH_LEN];
    char deviceName[NAME_LEN];
    int deviceType;
    unsigned int deviceStartAddress;
    unsigned int deviceSize;
    unsigned int pageSize;
} externalLoader;

typedef struct {
    externalLoader *externalLoader;
    int externalLoaderNbr;
} externalStorageInfo;

typedef struct {
    int value;
    char description[NAME_LEN];
} bitValue_C;

typedef struct {
    int multiplier;
    int offset;
} bitCoefficient_C;

typedef struct {
    char name[NAME_LEN];
    char description[DESC_LEN];
    int bitWidth;
    int bitOffset;
    int bitValue;
    int access;
    int valuesNbr;
    bitValue_C **values;
    bitCoefficient_C *equation;
} bit_C;

typedef struct {
    char name[NAME_LEN];
    bit_C **bits;
} category_C;

typedef struct {
    int access;
    category_C **categories;
} bank_C;

typedef struct {
    char name[NAME_LEN];
    char description[DESC_LEN];
    bank_C **banks;
} peripheral_C;

enum { R_ACCESS, W_ACCESS, RW_ACCESS, RWE_ACCESS };

/* ---- main memory ---- */

static unsigned char memory[MEM_SIZE];
static int memoryErased = 0;

static void eraseOnce(void)
{
    if (!memoryErased) {
        memset(memory, 0xFF, sizeof(memory));
        memoryErased = 1;
    }
}

/* Parses a whole decimal or 0x-hex number; returns 0 when the text is not one. */
static int parseNumber(const char *text, unsigned long long *value)
{
    char *end;
    if (text == NULL) {
        return 0;
    }
    while (isspace((unsigned char) *text)) {
        text++;
    }
    if (*text == '\0' || *text == '-') {
        return 0;
    }
    *value = strtoull(text, &end, 0);
    while (isspace((unsigned char) *end)) {
        end++;
    }
    return *end == '\0';
}

int fillMemory(const char *startAddress, const char *size, const char *pattern, const char *format)
{
    unsigned long long start, length, data, bits;
    eraseOnce();
    if (!parseNumber(startAddress, &start) || !parseNumber(size, &length) || !parseNumber(pattern, &data)
            || !parseNumber(format, &bits)) {
        return 0;
    }
    if ((bits != 8 && bits != 16 && bits != 32) || (data >> bits) != 0 || length == 0 || start < MEM_BASE
            || start + length > (unsigned long long) MEM_BASE + MEM_SIZE) {
        return 0;
    }
    /* The pattern is written little-endian, unit after unit. */
    for (unsigned long long i = 0; i < length; i++) {
        memory[start - MEM_BASE + i] = (unsigned char) (data >> (8 * (i % (bits / 8))));
    }
    return 1;
}

int readMemory(unsigned int address, unsigned char *data, unsigned int size)
{
    eraseOnce();
    if (address < MEM_BASE || (unsigned long long) address + size > (unsigned long long) MEM_BASE + MEM_SIZE) {
        return 0;
    }
    memcpy(data, memory + (address - MEM_BASE), size);
    return 1;
}

/* ---- external loaders ---- */

static externalLoader *listed = NULL;
static externalStorageInfo storageInfo;
static externalLoader loaded[MAX_LOADED];
static int loadedNbr = 0;

static const char *typeNames[] = { "UNKOWN", "MCU_FLASH", "NAND_FLASH", "NOR_FLASH", "SRAM", "PSRAM",
        "PC_CARD", "SPI_FLASH", "I2C_FLASH", "SDRAM", "I2C_EEPROM" };

/* Reads the description of one .stldr file; returns 0 when it cannot be read or has no name. */
static int readLoader(const char *path, externalLoader *loader)
{
    char line[512];
    FILE *file = fopen(path, "r");
    if (file == NULL || strlen(path) >= PATH_LEN) {
        if (file != NULL) {
            fclose(file);
        }
        return 0;
    }
    memset(loader, 0, sizeof(*loader));
    strcpy(loader->filePath, path);
    while (fgets(line, sizeof(line), file) != NULL) {
        char *key = line, *value, *end;
        unsigned long long number = 0;
        line[strcspn(line, "#\r\n")] = '\0';
        value = strchr(line, '=');
        if (value == NULL) {
            continue;
        }
        *value++ = '\0';
        while (isspace((unsigned char) *key)) {
            key++;
        }
        for (end = value + strlen(value); end > key && isspace((unsigned char) end[-1]); end--) {
        }
        *end = '\0';
        for (end = key + strlen(key); end > key && isspace((unsigned char) end[-1]); end--) {
        }
        *end = '\0';
        while (isspace((unsigned char) *value)) {
            value++;
        }
        if (strcmp(key, "name") == 0) {
            snprintf(loader->deviceName, NAME_LEN, "%s", value);
        } else if (parseNumber(value, &number)) {
            if (strcmp(key, "type") == 0) {
                loader->deviceType = (int) number;
            } else if (strcmp(key, "start") == 0) {
                loader->deviceStartAddress = (unsigned int) number;
            } else if (strcmp(key, "size") == 0) {
                loader->deviceSize = (unsigned int) number;
            } else if (strcmp(key, "page") == 0) {
                loader->pageSize = (unsigned int) number;
            }
        }
    }
    fclose(file);
    return loader->deviceName[0] != '\0';
}

static int compareNames(const void *a, const void *b)
{
    return strcmp(*(char * const *) a, *(char * const *) b);
}

int getExternalLoaders(const char *folder, externalStorageInfo **info)
{
    DIR *dir = opendir(folder);
    struct dirent *entry;
    char **names = NULL;
    int namesNbr = 0, count = 0;
    if (dir == NULL) {
        return 1;
    }
    while ((entry = readdir(dir)) != NULL) {
        size_t length = strlen(entry->d_name);
        if (length > 6 && strcmp(entry->d_name + length - 6, ".stldr") == 0) {
            names = realloc(names, (namesNbr + 1) * sizeof(char *));
            names[namesNbr++] = strdup(entry->d_name);
        }
    }
    closedir(dir);
    qsort(names, namesNbr, sizeof(char *), compareNames);
    free(listed);
    listed = calloc(namesNbr > 0 ? namesNbr : 1, sizeof(externalLoader));
    for (int i = 0; i < namesNbr; i++) {
        char path[PATH_LEN * 2];
        snprintf(path, sizeof(path), "%s/%s", folder, names[i]);
        if (readLoader(path, &listed[count])) {
            count++;
        }
        free(names[i]);
    }
    free(names);
    storageInfo.externalLoader = listed;
    storageInfo.externalLoaderNbr = count;
    *info = &storageInfo;
    return count > 0 ? 0 : 1;
}

externalLoader *setExternalLoaderPath(const char *path)
{
    externalLoader loader;
    if (path == NULL || !readLoader(path, &loader)) {
        return NULL;
    }
    for (int i = 0; i < loadedNbr; i++) {
        if (strcmp(loaded[i].filePath, path) == 0) {
            loaded[i] = loader;
            return &loaded[i];
        }
    }
    if (loadedNbr == MAX_LOADED) {
        return NULL;
    }
    loaded[loadedNbr] = loader;
    return &loaded[loadedNbr++];
}

void removeExternalLoader(const char *path)
{
    for (int i = 0; path != NULL && i < loadedNbr; i++) {
        if (strcmp(loaded[i].filePath, path) == 0) {
            memmove(&loaded[i], &loaded[i + 1], (loadedNbr - i - 1) * sizeof(externalLoader));
            loadedNbr--;
            return;
        }
    }
}

/* The memory type of the loader loaded last, or "" when none is loaded. */
const char *getExternalFlashType(void)
{
    int type;
    if (loadedNbr == 0) {
        return "";
    }
    type = loaded[loadedNbr - 1].deviceType;
    return (type >= 0 && type <= 10) ? typeNames[type] : "";
}

/* ---- option bytes ---- */

static bitValue_C rdp0 = { 0xAA, "Level 0, no protection" };
static bitValue_C rdp1 = { 0xBB, "Level 1, read protection" };
static bitValue_C rdp2 = { 0xCC, "Level 2, no debug" };
static bitValue_C *rdpValues[] = { &rdp0, &rdp1, &rdp2, NULL };
static bitValue_C bor0 = { 0, "Reset level about 1.7 V" };
static bitValue_C bor1 = { 1, "Reset level about 2.0 V" };
static bitValue_C bor2 = { 2, "Reset level about 2.2 V" };
static bitValue_C bor3 = { 3, "Reset level about 2.5 V" };
static bitValue_C bor4 = { 4, "Reset level about 2.8 V" };
static bitValue_C *borValues[] = { &bor0, &bor1, &bor2, &bor3, &bor4, NULL };
static bitCoefficient_C pageAddress = { 0x800, 0x08000000 };

static bit_C rdp = { "RDP", "Read protection level", 8, 0, 0xAA, RW_ACCESS, 3, rdpValues, NULL };
static bit_C borLev = { "BOR_LEV", "Brown-out reset level", 3, 8, 0, RW_ACCESS, 5, borValues, NULL };
static bit_C nRstStop = { "nRST_STOP", "0: reset when entering Stop mode, 1: no reset", 1, 12, 1, RW_ACCESS, 0, NULL, NULL };
static bit_C nBoot0 = { "nBOOT0", "Boot configuration", 1, 27, 1, RW_ACCESS, 0, NULL, NULL };
static bit_C nBoot1 = { "nBOOT1", "Boot configuration (read only)", 1, 23, 1, R_ACCESS, 0, NULL, NULL };
static bit_C obLaunch = { "OB_LAUNCH", "Reloads the option bytes (write only)", 1, 27, 0, W_ACCESS, 0, NULL, NULL };
static bit_C wrpStart = { "WRP1A_STRT", "First page of the write-protected area", 7, 0, 0x7F, RW_ACCESS, 0, NULL, &pageAddress };
static bit_C wrpEnd = { "WRP1A_END", "Last page of the write-protected area", 7, 16, 0, RW_ACCESS, 0, NULL, &pageAddress };
static bit_C data0 = { "DATA0", "User data byte", 8, 0, 0xFF, RW_ACCESS, 0, NULL, NULL };
static bit_C bootLock = { "BOOT_LOCK", "Boot entry point lock (write only)", 1, 0, 0, W_ACCESS, 0, NULL, NULL };

static bit_C *rdpBits[] = { &rdp, NULL };
static bit_C *borBits[] = { &borLev, NULL };
static bit_C *userBits[] = { &nRstStop, &nBoot0, &nBoot1, &obLaunch, NULL };
static bit_C *wrpBits[] = { &wrpStart, &wrpEnd, NULL };
static bit_C *dataBits[] = { &data0, NULL };
static bit_C *lockBits[] = { &bootLock, NULL };
static bit_C *allBits[] = { &rdp, &borLev, &nRstStop, &nBoot0, &nBoot1, &obLaunch, &wrpStart, &wrpEnd, &data0,
        &bootLock, NULL };

static category_C rdpCategory = { "Read Out Protection", rdpBits };
static category_C borCategory = { "BOR Level", borBits };
static category_C userCategory = { "User Configuration", userBits };
static category_C wrpCategory = { "Write Protection", wrpBits };
static category_C dataCategory = { "User Data", dataBits };
static category_C lockCategory = { "Boot Lock", lockBits };
static category_C *mainCategories[] = { &rdpCategory, &borCategory, &userCategory, &wrpCategory, &dataCategory,
        NULL };
static category_C *lockCategories[] = { &lockCategory, NULL };

static bank_C mainBank = { RW_ACCESS, mainCategories };
static bank_C lockBank = { W_ACCESS, lockCategories };
static bank_C *banks[] = { &mainBank, &lockBank, NULL };

static peripheral_C optionBytes = { "Option bytes", "User option bytes of the simulated device", banks };

peripheral_C *InitOptionBytesInterface(void)
{
    return &optionBytes;
}

/* Checks every NAME=VALUE pair first and writes only when all are valid: a known, writable bit and
 * a value that fits its width. */
int WriteOptionBytes(const char *command)
{
    char text[1024], *token, *save;
    bit_C *targets[64];
    int values[64], count = 0;
    if (command == NULL || strlen(command) >= sizeof(text)) {
        return 0;
    }
    strcpy(text, command);
    for (token = strtok_r(text, " \t\r\n", &save); token != NULL; token = strtok_r(NULL, " \t\r\n", &save)) {
        char *value = strchr(token, '=');
        unsigned long long number;
        bit_C *bit = NULL;
        if (value == NULL || count == 64) {
            return 0;
        }
        *value++ = '\0';
        for (int i = 0; allBits[i] != NULL; i++) {
            if (strcasecmp(allBits[i]->name, token) == 0) {
                bit = allBits[i];
            }
        }
        if (bit == NULL || bit->access == R_ACCESS || !parseNumber(value, &number) || (number >> bit->bitWidth) != 0) {
            return 0;
        }
        targets[count] = bit;
        values[count++] = (int) number;
    }
    for (int i = 0; i < count; i++) {
        targets[i]->bitValue = values[i];
    }
    return count > 0;
}
