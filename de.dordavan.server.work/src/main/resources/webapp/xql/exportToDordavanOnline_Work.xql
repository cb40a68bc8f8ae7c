(: The document of one work. :)
doc(concat("/db/contents/works/", request:get-parameter("work", ""), ".xml"))
