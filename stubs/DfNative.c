/*
 * Stands in for the program's own helper DLL: file times, owner and link target from lstat and
 * readlink, and the removal of the browser history from the URL cache ($HOME/.urlcache, one file
 * per entry whose first line is its URL; see the Wininet stand-in). Strings returned are kept in
 * a buffer per thread, valid until the thread's next call.
 */
#define _GNU_SOURCE
#include <dirent.h>
#include <fcntl.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <unistd.h>

static __thread char result[PATH_MAX * 2];

static long long Millis(struct statx_timestamp t)
{
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

/** "modified|created|accessed" in Java milliseconds; created is the birth time where the file system keeps one, else the status-change time. isDir is not needed here. */
const char *dfGetFileTime(const char *path, int isDir)
{
    struct statx st;
    if (statx(AT_FDCWD, path, AT_SYMLINK_NOFOLLOW, STATX_BASIC_STATS | STATX_BTIME, &st) != 0)
        return NULL;
    snprintf(result, sizeof result, "%lld|%lld|%lld", Millis(st.stx_mtime),
        Millis((st.stx_mask & STATX_BTIME) ? st.stx_btime : st.stx_ctime), Millis(st.stx_atime));
    return result;
}

/** The owner as a SID string, S-1-22-1-UID (the form Samba gives a Unix user). */
const char *dfGetOwner(const char *path)
{
    struct stat st;
    if (lstat(path, &st) != 0)
        return NULL;
    snprintf(result, sizeof result, "S-1-22-1-%u", (unsigned)st.st_uid);
    return result;
}

/** The link's target as a plain absolute path, as Windows gives it (a relative target is joined to
 *  the link's folder and resolved, so no "." or ".." parts stay); NULL when path is not a link. */
const char *GetLinkTarget(const char *path)
{
    char target[PATH_MAX];
    const char *slash = strrchr(path, '/');
    ssize_t n = readlink(path, target, sizeof target - 1);
    if (n < 0)
        return NULL;
    target[n] = 0;
    if (target[0] == '/' || slash == NULL)
        snprintf(result, sizeof result, "%s", target);
    else
        snprintf(result, sizeof result, "%.*s/%s", (int)(slash - path), path, target);
    if (realpath(result, target) != NULL)
        snprintf(result, sizeof result, "%s", target);
    return result;
}

/** Removes the URL cache entries whose URL starts with "Visited:". */
void DeleteIEHistory(void)
{
    char dir[PATH_MAX], path[PATH_MAX * 2], url[16];
    snprintf(dir, sizeof dir, "%s/.urlcache", getenv("HOME"));
    DIR *d = opendir(dir);
    if (d == NULL)
        return;
    for (struct dirent *e; (e = readdir(d)) != NULL; )
    {
        snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
        FILE *f = e->d_type == DT_REG ? fopen(path, "r") : NULL;
        if (f == NULL)
            continue;
        if (fgets(url, sizeof url, f) && strncasecmp(url, "Visited:", 8) == 0)
            unlink(path);
        fclose(f);
    }
    closedir(d);
}
