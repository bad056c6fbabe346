/*
 * Stands in for Shell32.dll. SHFileOperation deletes: with FOF_ALLOWUNDO into the freedesktop
 * Trash ($XDG_DATA_HOME/Trash, else ~/.local/share/Trash), else for good. SHAddToRecentDocs
 * empties the recent-documents list, recently-used.xbel in the same data folder.
 */
#define _XOPEN_SOURCE 700
#include <ctype.h>
#include <errno.h>
#include <fcntl.h>
#include <ftw.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>
#include <wchar.h>

#define FOF_ALLOWUNDO 0x40

char *WideToUtf8(const wchar_t *w);

/** Only FO_DELETE is asked for here. */
typedef struct
{
    void *hwnd;
    unsigned wFunc;
    const wchar_t *pFrom, *pTo;
    unsigned short fFlags;
    int fAnyOperationsAborted;
    void *hNameMappings;
    const wchar_t *lpszProgressTitle;
} SHFILEOPSTRUCTW;

/** The Windows error code for errno. */
static int Code(int error)
{
    if (error == ENOENT || error == ENOTDIR)
        return 0x7C;
    if (error == EACCES || error == EPERM)
        return 0x78;
    return 0x402;
}

/** name under $XDG_DATA_HOME, else under $HOME/.local/share. */
static void DataPath(char *out, const char *name)
{
    const char *data = getenv("XDG_DATA_HOME");
    if (data && *data)
        snprintf(out, PATH_MAX, "%s/%s", data, name);
    else
        snprintf(out, PATH_MAX, "%s/.local/share/%s", getenv("HOME"), name);
}

/** Creates the folder and any missing parents. */
static void MakeDirs(char *path)
{
    for (char *p = path + 1; *p; p++)
    {
        if (*p == '/')
        {
            *p = 0;
            mkdir(path, 0700);
            *p = '/';
        }
    }
    mkdir(path, 0700);
}

/** Moves path into the Trash under a free name, with its .trashinfo. */
static int Trash(const char *path)
{
    char trash[PATH_MAX], name[NAME_MAX + 16], info[PATH_MAX * 2], dest[PATH_MAX * 2];
    char escaped[PATH_MAX * 3], date[32];
    const char *base = strrchr(path, '/') ? strrchr(path, '/') + 1 : path;
    struct stat st;
    time_t now = time(NULL);
    int fd;
    if (lstat(path, &st) != 0)
        return Code(errno);
    DataPath(trash, "Trash/files");
    MakeDirs(trash);
    DataPath(trash, "Trash/info");
    MakeDirs(trash);
    DataPath(trash, "Trash");
    for (int i = 1; ; i++)
    {
        if (i == 1)
            snprintf(name, sizeof name, "%s", base);
        else
            snprintf(name, sizeof name, "%s.%d", base, i);
        snprintf(dest, sizeof dest, "%s/files/%s", trash, name);
        snprintf(info, sizeof info, "%s/info/%s.trashinfo", trash, name);
        if (lstat(dest, &st) == 0)
            continue;
        fd = open(info, O_WRONLY | O_CREAT | O_EXCL, 0600);
        if (fd >= 0)
            break;
        if (errno != EEXIST)
            return Code(errno);
    }
    // Path is kept URL-escaped, as the Trash specification asks.
    char *e = escaped;
    for (const char *s = path; *s; s++)
    {
        if (isalnum((unsigned char)*s) || strchr("/-._~", *s))
            *e++ = *s;
        else
            e += sprintf(e, "%%%02X", (unsigned char)*s);
    }
    *e = 0;
    strftime(date, sizeof date, "%Y-%m-%dT%H:%M:%S", localtime(&now));
    dprintf(fd, "[Trash Info]\nPath=%s\nDeletionDate=%s\n", escaped, date);
    close(fd);
    if (rename(path, dest) == 0)
        return 0;
    int error = errno;
    unlink(info);
    return Code(error);
}

static int RemoveOne(const char *path, const struct stat *st, int flag, struct FTW *ftw)
{
    return remove(path);
}

int SHFileOperationW(SHFILEOPSTRUCTW *op)
{
    int error = 0;
    for (const wchar_t *p = op->pFrom; *p && !error; p += wcslen(p) + 1)
    {
        char *path = WideToUtf8(p);
        if (op->fFlags & FOF_ALLOWUNDO)
            error = Trash(path);
        else if (nftw(path, RemoveOne, 16, FTW_DEPTH | FTW_PHYS) != 0)
            error = Code(errno);
        free(path);
    }
    return error;
}

/** Only SHARD_PATHW with no path is asked for here: it clears the list. */
void SHAddToRecentDocs(int flags, const void *pv)
{
    char path[PATH_MAX];
    DataPath(path, "recently-used.xbel");
    if (access(path, F_OK) != 0)
        return;
    FILE *f = fopen(path, "w");
    if (f == NULL)
        return;
    fputs("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xbel version=\"1.0\">\n</xbel>\n", f);
    fclose(f);
}
