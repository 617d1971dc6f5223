/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pridanor.audiorecitation.Service.Downloader;

class DownloadMarker {
}
