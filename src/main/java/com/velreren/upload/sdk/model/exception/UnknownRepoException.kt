/*
 * Repository error that always carries an empty message.
 */
package com.velreren.upload.sdk.model.exception

class UnknownRepoException protected constructor() : RepoException("")
