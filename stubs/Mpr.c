/*
 * Stands in for Mpr.dll's WNetGetUniversalNameA: the UNC name of a path on a network mount
 * (cifs, smb3, nfs, nfs4) listed in /proc/mounts. A cifs source "//server/share" gives
 * "\\server\share", an nfs source "server:/export" gives "\\server\export"; the rest of the path
 * follows with backslashes.
 */
#define _DEFAULT_SOURCE
#include <mntent.h>
#include <stdio.h>
#include <string.h>

/** Writes a UNIVERSAL_NAME_INFOA into buffer: a pointer at the UNC name stored after it. */
int WNetGetUniversalNameA(const char *localPath, int infoLevel, void *buffer, int *bufferSize)
{
    char mountDir[4096] = "", source[4096] = "", type[32] = "", unc[8192];
    FILE *mounts = setmntent("/proc/mounts", "r");
    for (struct mntent *m; mounts && (m = getmntent(mounts)) != NULL; )
    {
        size_t n = strlen(m->mnt_dir);
        // The longest mount point holding the path is the mount the path lies on.
        if (strncmp(localPath, m->mnt_dir, n) == 0 && (localPath[n] == '/' || localPath[n] == 0 || n == 1)
            && n >= strlen(mountDir))
        {
            snprintf(mountDir, sizeof mountDir, "%s", m->mnt_dir);
            snprintf(source, sizeof source, "%s", m->mnt_fsname);
            snprintf(type, sizeof type, "%s", m->mnt_type);
        }
    }
    if (mounts)
        endmntent(mounts);
    if (strcmp(type, "cifs") != 0 && strcmp(type, "smb3") != 0 && strncmp(type, "nfs", 3) != 0)
        return 2250;
    char *colon = strchr(source, ':');
    if (type[0] == 'n' && colon != NULL)
        snprintf(unc, sizeof unc, "//%.*s%s%s", (int)(colon - source), source,
            colon[1] == '/' ? "" : "/", colon + 1);
    else
        snprintf(unc, sizeof unc, "%s", source);
    size_t length = strlen(unc);
    while (length > 2 && unc[length - 1] == '/')
        unc[--length] = 0;
    snprintf(unc + length, sizeof unc - length, "%s", localPath + (strlen(mountDir) == 1 ? 0 : strlen(mountDir)));
    for (char *p = unc; *p; p++)
        if (*p == '/')
            *p = '\\';
    int needed = sizeof(char *) + strlen(unc) + 1;
    if (*bufferSize < needed)
    {
        *bufferSize = needed;
        return 234;
    }
    *(char **)buffer = (char *)buffer + sizeof(char *);
    strcpy(*(char **)buffer, unc);
    return 0;
}
