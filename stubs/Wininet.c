/*
 * Stands in for Wininet.dll's URL cache functions. The cache is the folder $HOME/.urlcache, one
 * file per entry whose first line is its URL ("Visited: user@http://a/", "Cookie:user@b/"). An
 * enumeration is a snapshot, taken at FindFirst, of the URLs that start with the pattern
 * (compared without case), or with no pattern of the content entries (neither "Visited:" nor
 * "Cookie:"), in file-name order; so entries may be deleted while enumerating.
 */
#define _DEFAULT_SOURCE
#include <dirent.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>
#include <wchar.h>

void SetLastError(int error);
char *WideToUtf8(const wchar_t *w);
int Utf8ToWide(const char *s, void *out, int unit);

typedef struct
{
    unsigned dwStructSize;
    wchar_t *lpszSourceUrlName;
    wchar_t *lpszLocalFileName;
    unsigned CacheEntryType, dwUseCount, dwHitRate, dwSizeLow, dwSizeHigh;
    unsigned LastModifiedTime[2], ExpireTime[2], LastAccessTime[2], LastSyncTime[2];
    wchar_t *lpHeaderInfo;
    unsigned dwHeaderInfoSize;
    wchar_t *lpszFileExtension;
    unsigned dwExemptDelta;
} INTERNET_CACHE_ENTRY_INFOW;

/** An enumeration: the matching URLs and the next one to hand out. */
typedef struct
{
    char **urls;
    int count, next;
} Enumeration;

static int IsEntry(const struct dirent *d)
{
    return d->d_type == DT_REG;
}

static int ByName(const struct dirent **a, const struct dirent **b)
{
    return strcmp((*a)->d_name, (*b)->d_name);
}

/** Lists the cache's entry files in name order into list; returns their number. */
static int ListCache(char *dir, struct dirent ***list)
{
    snprintf(dir, PATH_MAX, "%s/.urlcache", getenv("HOME"));
    return scandir(dir, list, IsEntry, ByName);
}

/** Reads the URL of the entry file dir/name into url (size bytes), its path into path; 0 when it cannot. */
static int ReadUrl(const char *dir, const char *name, char *url, int size, char *path)
{
    snprintf(path, PATH_MAX * 2, "%s/%s", dir, name);
    FILE *f = fopen(path, "r");
    if (f == NULL)
        return 0;
    int ok = fgets(url, size, f) != NULL;
    fclose(f);
    if (ok)
        url[strcspn(url, "\r\n")] = 0;
    return ok;
}

/** Writes the next entry into info and moves on, or tells the size needed, as Windows does. */
static int Next(Enumeration *e, INTERNET_CACHE_ENTRY_INFOW *info, int *cb)
{
    if (e->next == e->count)
    {
        SetLastError(259);
        return 0;
    }
    const char *url = e->urls[e->next];
    int needed = sizeof *info + (Utf8ToWide(url, NULL, 4) + 1) * sizeof(wchar_t);
    if (info == NULL || *cb < needed)
    {
        *cb = needed;
        SetLastError(122);
        return 0;
    }
    memset(info, 0, sizeof *info);
    info->dwStructSize = sizeof *info;
    info->lpszSourceUrlName = (wchar_t *)(info + 1);
    Utf8ToWide(url, info->lpszSourceUrlName, 4);
    *cb = needed;
    e->next++;
    return 1;
}

int FindCloseUrlCache(Enumeration *e)
{
    for (int i = 0; i < e->count; i++)
        free(e->urls[i]);
    free(e->urls);
    free(e);
    return 1;
}

Enumeration *FindFirstUrlCacheEntryW(const wchar_t *pattern, INTERNET_CACHE_ENTRY_INFOW *info, int *cb)
{
    char dir[PATH_MAX], path[PATH_MAX * 2], url[4096];
    char *prefix = pattern ? WideToUtf8(pattern) : NULL;
    struct dirent **list;
    int n = ListCache(dir, &list);
    Enumeration *e = calloc(1, sizeof *e);
    e->urls = calloc(n > 0 ? n : 1, sizeof *e->urls);
    for (int i = 0; i < n; i++)
    {
        if (ReadUrl(dir, list[i]->d_name, url, sizeof url, path) && (prefix ? strncasecmp(url, prefix, strlen(prefix)) == 0
            : strncasecmp(url, "visited:", 8) != 0 && strncasecmp(url, "cookie:", 7) != 0))
            e->urls[e->count++] = strdup(url);
        free(list[i]);
    }
    if (n >= 0)
        free(list);
    free(prefix);
    if (Next(e, info, cb))
        return e;
    FindCloseUrlCache(e);
    return NULL;
}

int FindNextUrlCacheEntryW(Enumeration *e, INTERNET_CACHE_ENTRY_INFOW *info, int *cb)
{
    return Next(e, info, cb);
}

/** Removes the entry whose URL is url. */
int DeleteUrlCacheEntryW(const wchar_t *urlName)
{
    char dir[PATH_MAX], path[PATH_MAX * 2], url[4096], *wanted = WideToUtf8(urlName);
    struct dirent **list;
    int n = ListCache(dir, &list), deleted = 0;
    for (int i = 0; i < n; i++)
    {
        if (!deleted && ReadUrl(dir, list[i]->d_name, url, sizeof url, path) && strcmp(url, wanted) == 0)
            deleted = unlink(path) == 0;
        free(list[i]);
    }
    if (n >= 0)
        free(list);
    free(wanted);
    if (!deleted)
        SetLastError(2);
    return deleted;
}
