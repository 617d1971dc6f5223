/*
 * Package-private class that declares no fields or methods.
 */
package com.pridanor.audiorecitation.Service.Downloader.download;

class DownloadConstants {
}
