/*
 * Stands in for Advapi32.dll's registry functions. HKEY_CURRENT_USER is the folder
 * $HOME/.registry/HKEY_CURRENT_USER; a key path's backslashes are subfolders, and a value is a
 * file in its key's folder, named after the value and holding its data. An opened key's handle
 * is a small number into a table of folder paths.
 */
#define _DEFAULT_SOURCE
#include <dirent.h>
#include <limits.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>
#include <wchar.h>

char *WideToUtf8(const wchar_t *w);
int Utf8ToWide(const char *s, void *out, int unit);

static char *keys[64];

static int IsValue(const struct dirent *d)
{
    return d->d_type == DT_REG;
}

static int ByName(const struct dirent **a, const struct dirent **b)
{
    return strcmp((*a)->d_name, (*b)->d_name);
}

/** hKey is HKEY_CURRENT_USER, the only root opened here. */
int RegOpenKeyExW(int hKey, const wchar_t *subKey, int options, int samDesired, int *result)
{
    char path[PATH_MAX], *sub = WideToUtf8(subKey);
    struct stat st;
    int i = 0;
    for (char *p = sub; *p; p++)
        if (*p == '\\')
            *p = '/';
    snprintf(path, sizeof path, "%s/.registry/HKEY_CURRENT_USER/%s", getenv("HOME"), sub);
    free(sub);
    if (stat(path, &st) != 0 || !S_ISDIR(st.st_mode))
        return 2;
    while (keys[i])
        i++;
    keys[i] = strdup(path);
    *result = i + 1;
    return 0;
}

/** The index-th value name in sorted order; its type and data are not read here. */
int RegEnumValueW(int hKey, int index, uint16_t *valueName, int *cchValueName, int *reserved,
    int *type, void *data, int *cbData)
{
    struct dirent **list;
    int n = scandir(keys[hKey - 1], &list, IsValue, ByName), error = 259;
    if (index < n)
    {
        int length = Utf8ToWide(list[index]->d_name, NULL, 2);
        error = 234;
        if (length < *cchValueName)
        {
            Utf8ToWide(list[index]->d_name, valueName, 2);
            *cchValueName = length;
            error = 0;
        }
    }
    for (int i = 0; i < n; i++)
        free(list[i]);
    if (n >= 0)
        free(list);
    return error;
}

int RegDeleteValueW(int hKey, const wchar_t *valueName)
{
    char path[PATH_MAX * 2], *name = WideToUtf8(valueName);
    snprintf(path, sizeof path, "%s/%s", keys[hKey - 1], name);
    free(name);
    return unlink(path) == 0 ? 0 : 2;
}

int RegCloseKey(int hKey)
{
    free(keys[hKey - 1]);
    keys[hKey - 1] = NULL;
    return 0;
}
