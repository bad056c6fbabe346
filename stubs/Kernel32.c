/*
 * Stands in for Kernel32.dll and plays Windows 10 (GetVersionEx reports 10.0). File attributes
 * come from lstat, environment variables are looked up without case, a delete at reboot is a
 * line in $HOME/pending-deletes.txt, and the last error is kept per thread. The other stand-ins
 * that take wide strings link against this library for the last error and the text conversions.
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <wchar.h>

extern char **environ;

static __thread int lastError;

typedef struct
{
    unsigned dwOSVersionInfoSize, dwMajorVersion, dwMinorVersion, dwBuildNumber, dwPlatformId;
    wchar_t szCSDVersion[128]; // JNA lays out a char field of a Structure as wchar_t
} OSVERSIONINFOW;

void SetLastError(int error)
{
    lastError = error;
}

int GetLastError(void)
{
    return lastError;
}

/** A wide string (UTF-16 units, as Java hands them) as UTF-8 in memory the caller frees. */
char *WideToUtf8(const wchar_t *w)
{
    char *s = malloc(wcslen(w) * 4 + 1), *p = s;
    for (; *w; w++)
    {
        unsigned c = *w;
        if (c >= 0xD800 && c < 0xDC00 && w[1] >= 0xDC00 && w[1] < 0xE000)
            c = 0x10000 + ((c - 0xD800) << 10) + (*++w - 0xDC00);
        if (c < 0x80)
            *p++ = c;
        else if (c < 0x800)
            *p++ = 0xC0 | c >> 6;
        else if (c < 0x10000)
            *p++ = 0xE0 | c >> 12;
        else
        {
            *p++ = 0xF0 | c >> 18;
            *p++ = 0x80 | (c >> 12 & 0x3F);
        }
        if (c >= 0x800)
            *p++ = 0x80 | (c >> 6 & 0x3F);
        if (c >= 0x80)
            *p++ = 0x80 | (c & 0x3F);
    }
    *p = 0;
    return s;
}

static void Put(void *out, int unit, int i, unsigned c)
{
    if (out == NULL)
        return;
    if (unit == 2)
        ((uint16_t *)out)[i] = c;
    else
        ((wchar_t *)out)[i] = c;
}

/**
 * Writes UTF-8 text as UTF-16 units of unit bytes each (2, or 4 for wchar_t) and a NUL into out,
 * when out is not NULL. Returns the number of units without the NUL.
 */
int Utf8ToWide(const char *s, void *out, int unit)
{
    int n = 0;
    while (*s)
    {
        unsigned c = (unsigned char)*s++, more = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
        if (more)
            c &= 0x3F >> more;
        for (; more && (*s & 0xC0) == 0x80; more--)
            c = c << 6 | (*s++ & 0x3F);
        if (c >= 0x10000)
        {
            Put(out, unit, n++, 0xD800 + ((c - 0x10000) >> 10));
            c = 0xDC00 + (c & 0x3FF);
        }
        Put(out, unit, n++, c);
    }
    Put(out, unit, n, 0);
    return n;
}

int GetFileAttributesW(const wchar_t *fileName)
{
    char *path = WideToUtf8(fileName), *name = strrchr(path, '/');
    struct stat st, target;
    int attributes = -1;
    if (lstat(path, &st) == 0)
    {
        // A link to a folder counts as a folder, as a directory link does on Windows.
        int dir = S_ISDIR(st.st_mode) || (S_ISLNK(st.st_mode) && stat(path, &target) == 0 && S_ISDIR(target.st_mode));
        attributes = dir ? 0x10 : 0x20;
        if (!(st.st_mode & S_IWUSR))
            attributes |= 0x1;
        if ((name ? name + 1 : path)[0] == '.')
            attributes |= 0x2;
        if (S_ISLNK(st.st_mode))
            attributes |= 0x400;
    }
    free(path);
    return attributes;
}

/** The variable's value into buffer; returns its length, the size needed when too small, 0 when missing. */
int GetEnvironmentVariableW(const wchar_t *name, uint16_t *buffer, int size)
{
    char *key = WideToUtf8(name);
    size_t length = strlen(key);
    for (char **e = environ; *e; e++)
    {
        if (strncasecmp(*e, key, length) == 0 && (*e)[length] == '=')
        {
            const char *value = *e + length + 1;
            int n = Utf8ToWide(value, NULL, 2);
            free(key);
            if (n >= size)
                return n + 1;
            Utf8ToWide(value, buffer, 2);
            return n;
        }
    }
    free(key);
    SetLastError(203);
    return 0;
}

int GetVersionExW(OSVERSIONINFOW *info)
{
    info->dwMajorVersion = 10;
    info->dwMinorVersion = 0;
    return 1;
}

/** Only a delete at reboot is asked for here: the path is added to the pending-deletes list. */
int MoveFileExW(const wchar_t *existingFileName, const wchar_t *newFileName, int flags)
{
    char list[4096], *path = WideToUtf8(existingFileName);
    snprintf(list, sizeof list, "%s/pending-deletes.txt", getenv("HOME"));
    FILE *f = fopen(list, "a");
    if (f != NULL)
    {
        fprintf(f, "%s\n", path);
        fclose(f);
    }
    free(path);
    return f != NULL;
}
