/*
 * Stands in for the licence library. It always refuses: every key is invalid (status 8, licence
 * type 0) and activation and release report that the licence server cannot be reached, without
 * touching the network. The activation and licence keys are kept as two lines in
 * $HOME/.license-keys.
 */
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static int status;

static void KeysPath(char *path)
{
    snprintf(path, PATH_MAX, "%s/.license-keys", getenv("HOME"));
}

/** Reads a line without its newline into a 256-byte buffer; empty at the end of the file. */
static void ReadLine(FILE *f, char *buf)
{
    if (f == NULL || fgets(buf, 256, f) == NULL)
        buf[0] = 0;
    buf[strcspn(buf, "\n")] = 0;
}

void ReadKeys(char *activationKey, char *licenseKey)
{
    char path[PATH_MAX];
    KeysPath(path);
    FILE *f = fopen(path, "r");
    ReadLine(f, activationKey);
    ReadLine(f, licenseKey);
    if (f != NULL)
        fclose(f);
}

void StoreKeys(const char *activationKey, const char *licenseKey)
{
    char path[PATH_MAX];
    KeysPath(path);
    FILE *f = fopen(path, "w");
    if (f == NULL)
        return;
    fprintf(f, "%s\n%s\n", activationKey, licenseKey);
    fclose(f);
}

void DeleteKeys(void)
{
    char path[PATH_MAX];
    KeysPath(path);
    unlink(path);
}

const char *ValidateLicense(const char *licenseKey)
{
    status = 8;
    return "The license key is invalid.";
}

const char *ValidateLicenseEx(const char *licenseKey, const char *computerName)
{
    return ValidateLicense(licenseKey);
}

int GetStatus(void)
{
    return status;
}

int LicenseType(void)
{
    return 0;
}

void ActivateLicense(const char *url, const char *activationKey, const char *computerKey,
    const char *computerName, const char *version, const char *userData, char *response)
{
    snprintf(response, 2048, "<error>The licence server cannot be reached.</error>");
}

void ReleaseLicense(const char *url, const char *activationKey, const char *computerName, char *response)
{
    snprintf(response, 2048, "<error>The licence server cannot be reached.</error>");
}

int Duration(void)
{
    return 0;
}

int DaysLeft(void)
{
    return 0;
}

void Uninitialize(void)
{
}
